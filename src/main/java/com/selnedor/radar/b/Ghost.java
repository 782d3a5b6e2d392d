/*
 * Creates one randomized apparition per construction. A type chosen uniformly from six TypeData
 * rows fixes its key, friendliness, allowed genders and size range. The gender fixes how many
 * voice indices come from GenreData. Time, distance, angle and frequency are drawn independently.
 * Rows are read by position, so the Object arrays must keep their element order and boxed types.
 */
package com.selnedor.radar.b;

public class Ghost {

	/**
	 * Row layout: key, friendly flag (Boolean), dash-separated gender list, then minimum and
	 * maximum size (Float).
	 */
	public static class TypeData
	{
		public static Object[] ghostData = new Object[] { "type_ghost", false, "man-woman",5.0f, 300.0f};
		public static Object[] friendlyData = new Object[] { "type_friendly", true, "man-woman-other", 5.0f, 100.0f };
		public static Object[] spectreData = new Object[] { "type_spectre",false, "man-woman-other", 100.0f,  300.0f };
		public static Object[] vengefulSpiritData = new Object[] { "type_vengeful_spirit",false, "man-woman-other", 2.0f, 50.0f };
		public static Object[] errantSoulData = new Object[] { "type_errant_soul",false, "man-woman-other", 300.0f, 1000.0f };
		public static Object[] otherTypeData = new Object[] { "type_other", false, "other", 1000.0f, 3000.0f };
	}

	public static class GenreData
	{
		/**
		 * Element 2 is read as a Float voice count, so it must stay a float literal. An integer
		 * there would box to Integer and make the cast throw.
		 */
		public static Object[] manData = new Object[] { "genre_man", "ghost_man_", 12.0f, "cmu_us_awb", 100.0, 30.0 };
		public static Object[] womanData = new Object[] { "genre_woman","ghost_woman_", 9.0f, "cmu_us_slt", 150.0, 50.0 };
		public static Object[] otherData = new Object[] { "genre_other", "ghost_unknown_", 15.0f, "cmu_us_awb", 0, 0 };
	}

	// Values for level, distance and delay
	int baseLevel = 1;
	int halfLevel = (baseLevel / 2) + 1;
	int minDistance = 4;
	int maxDistance = 10;
	int minDelayMs = 50000;
	int maxDelayMs = 80000;
	/**
	 * typeCount must stay declared before typeIndex. Field initializers run in order, and a later
	 * typeCount would still be 0 here, making every type index 0.
	 */
	int typeCount = 6;

	public String typeKey;
	public int typeIndex = (int)(Math.random() * typeCount);				// NOTE: Number of types
	public double spawnTime; 													// Spawn time (ms)
	public double expireTime; 													// Time to disappear (ms)
	public double angle; 														// In radians
	public double distance; 													// Distance from center
	public double frequency; 													// Shown signal frequency
	public int size; 															// Size (pixels ???)
	public int genderIndex;
	public int soundIndex;
	public boolean friendly;

	public Ghost()	
	{
		Object[] typeData = null;

		switch(typeIndex)
		{
			case 0: 
				typeData = TypeData.ghostData;
				break;
			case 1: 
				typeData = TypeData.friendlyData;
				break;
			case 2:
				typeData = TypeData.spectreData;
				break;
			case 3:
				typeData = TypeData.vengefulSpiritData;
				break;
			case 4:
				typeData = TypeData.errantSoulData;
				break;
			case 5:
				typeData = TypeData.otherTypeData;
				break;
		}

		this.typeKey = (String)typeData[0];

		// Gender
		String genderList = (String)(typeData[2]);
		// Each listed gender has equal chance. For "man-woman-other", each gets one third.
		String[] genders = genderList.split("-");
		String gender = genders[(int)(Math.random() * genders.length)];
		if(gender.equals("man"))
		{
			this.genderIndex = 0;
		}
		else if(gender.equals("woman"))
		{
			this.genderIndex = 1;
		}
		else if(gender.equals("other"))
		{
			this.genderIndex = 2;
		}

		// Voice
		switch(genderIndex)
		{
			case 0 : this.soundIndex = (int)(Math.random() * (float)(GenreData.manData[2])); break;
			case 1 : this.soundIndex = (int)(Math.random() * (float)(GenreData.womanData[2])); break;
			case 2 : this.soundIndex = (int)(Math.random() * (float)(GenreData.otherData[2])); break;
		}

		float minSize = (Float)(typeData[3]);
		float maxSize = (Float)(typeData[4]);
		// Size lies in [min, max). For a spectre (100 to 300), a random of 0.5 gives 200.
		size = (int)((Math.random() * (maxSize - minSize)) + minSize);

		// Normal ghost
		spawnTime = System.currentTimeMillis();
		// Expiry is 50 to 80 seconds after spawn. A random of 0.5 gives spawnTime + 65000 ms.
		expireTime = spawnTime + randomBetween(minDelayMs, maxDelayMs);
		// From 4 to 10.
		distance = randomBetween(minDistance, maxDistance);

		// Placement
		angle = Math.random() * 2.0 * Math.PI;
		// Uniform over the full circle. The frequency starts at 0..100 and is clamped when shown.
		frequency = Math.random() * 100.0f;
		friendly = (Boolean)typeData[1];
	}

	/**
	 * Uniform in [min, max), because Math.random never reaches 1. With min 4, max 10 and a random
	 * of 0.25, the result is 5.5.
	 */
	public static double randomBetween(double min, double max)
	{
		return (Math.random() * (max - min)) + min;
	}
}
