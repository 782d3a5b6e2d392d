/*
 * Supplies random words for the ghosts' speech, each as a pair of the shown text and its spoken
 * form. On the first call, randomWord fills nine pairs of parallel static arrays from
 * StringResolver keys. It then draws a category by weight, never the same category twice in a row,
 * and an index within it. lastCategory is the only state carried between calls.
 */
package com.selnedor.radar.b;

import com.selnedor.radar.c.StringResolver;

public class WordBank
{
	static String[] firstNames 		= null;
	static String[] places 			= null;
	static String[] months 			= null;
	static String[] weather 		= null;
	static String[] tools			= null;
	static String[] jobs			= null;
	static String[] emotions 		= null;
	static String[] specials 		= null;
	static String[] friendlyWords 	= null;

	/**
	 * Each speech array is filled alongside its word array at the same indices, so word i and
	 * speech i belong together.
	 */
	static String[] firstNameSpeech 	= null;
	static String[] placeSpeech 		= null;
	static String[] monthSpeech 		= null;
	static String[] weatherSpeech 		= null;
	static String[] toolSpeech			= null;
	static String[] jobSpeech			= null;
	static String[] emotionSpeech 		= null;
	static String[] specialSpeech 		= null;
	static String[] friendlySpeech 		= null;

	/**
	 * Starting at specialCategory means the first word drawn is never a special or friendly word.
	 */
	static int lastCategory = WordCategory.specialCategory;

	public static String[] randomWord(boolean friendly)
	{
		int total, r;
		int category;
		String[] setRand = null;
		String[] setRandSpeech = null;

		if(firstNames == null)
		{
			// Keys are 1-based while the arrays are 0-based. With a size of 3, word_prenom_1 to
			// word_prenom_3 land in slots 0 to 2. The size string must parse as an integer, or
			// parseInt throws NumberFormatException.
			int size = Integer.parseInt(StringResolver.resolveString("word_prenom_size"));
			firstNames = new String[size];
			firstNameSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				firstNames[iterator-1] = StringResolver.resolveString("word_prenom_" + iterator);
				firstNameSpeech[iterator-1] = StringResolver.resolveString("speak_word_prenom_" + iterator);
			}
	    }

		if(places == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_places_size"));
			places = new String[size];
			placeSpeech = new String[size];
			for(int iterator = 1; iterator <= size; iterator++)
			{
				places[iterator-1] = StringResolver.resolveString("word_places_" + iterator);
				placeSpeech[iterator-1] = StringResolver.resolveString("speak_word_places_" + iterator);
			}
	    }

		if(months == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_month_size"));
			months = new String[size];
			monthSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				months[iterator-1] = StringResolver.resolveString("word_month_" + iterator);
				monthSpeech[iterator-1] = StringResolver.resolveString("speak_word_month_" + iterator);
			}
	    }

		if(weather == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_weather_size"));
			weather = new String[size];
			weatherSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				weather[iterator-1] = StringResolver.resolveString("word_weather_" + iterator);
				weatherSpeech[iterator-1] = StringResolver.resolveString("speak_word_weather_" + iterator);
			}
	    }

		if(tools == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_tools_size"));
			tools = new String[size];
			toolSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				tools[iterator-1] = StringResolver.resolveString("word_tools_" + iterator);
				toolSpeech[iterator-1] = StringResolver.resolveString("speak_word_tools_" + iterator);
			}
	    }

		if(jobs == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_metier_size"));
			jobs = new String[size];
			jobSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				jobs[iterator-1] = StringResolver.resolveString("word_metier_" + iterator);
				jobSpeech[iterator-1] = StringResolver.resolveString("speak_word_metier_" + iterator);
			}
	    }

		if(emotions == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_emotion_size"));
			emotions = new String[size];
			emotionSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				emotions[iterator-1] = StringResolver.resolveString("word_emotion_" + iterator);
				emotionSpeech[iterator-1] = StringResolver.resolveString("speak_word_emotion_" + iterator);
			}
	    }

		if(specials == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_special_size"));
			specials = new String[size];
			specialSpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				specials[iterator-1] = StringResolver.resolveString("word_special_" + iterator);
				specialSpeech[iterator-1] = StringResolver.resolveString("speak_word_special_" + iterator);
			}
	    }

		// Friendly words are loaded for every caller, but they replace the specials only when
		// friendly is true.
		if(friendlyWords == null)
		{
			int size = Integer.parseInt(StringResolver.resolveString("word_friendly_size"));
			friendlyWords = new String[size];
			friendlySpeech = new String[size];
			for(int iterator=1; iterator<=size; iterator++)
			{
				friendlyWords[iterator-1] = StringResolver.resolveString("word_friendly_" + iterator);
				friendlySpeech[iterator-1] = StringResolver.resolveString("speak_word_friendly_" + iterator);
			}
	    }

		// The 100 is only a starting value; each pass through the loop sets total from the chosen
		// array.
		total = 100;
		// Draws again whenever the category matches the previous call's, so consecutive words
		// never share a category. Specials and friendly words both count as specialCategory, so
		// neither can follow the other.
		do
		{
			// r is 0 to 99, so the ranges give names 25%, places 10%, months, weather, tools and
			// jobs 5% each, emotions 23%, and specials or friendly words 22%.
			r = (int)(Math.random() * 100.0f);

			if (r < 25) 
			{
				setRand = firstNames; setRandSpeech = firstNameSpeech; total = firstNames.length; category = WordCategory.nameCategory;
			}
			else if (r < 35) 
			{
				setRand = places; setRandSpeech = placeSpeech; total = places.length; category = WordCategory.placeCategory;
			}
			else if (r < 40) 
			{
				setRand = months; setRandSpeech = monthSpeech; total = months.length; category = WordCategory.monthCategory;
			}
			else if (r < 45) 
			{
				setRand = weather; setRandSpeech = weatherSpeech; total = weather.length; category = WordCategory.weatherCategory;
			}
			else if (r < 50) 
			{
				setRand = tools; setRandSpeech = toolSpeech; total = tools.length; category = WordCategory.toolCategory;
			}
			else if (r < 55) 
			{
				setRand = jobs; setRandSpeech = jobSpeech; total = jobs.length; category = WordCategory.jobCategory;
			}
			else if (r < 78) 
			{
				setRand = emotions; setRandSpeech = emotionSpeech; total = emotions.length; category = WordCategory.emotionCategory;
			}
			else 
			{
				if(friendly)
				{
					setRand = friendlyWords; setRandSpeech = friendlySpeech; total = friendlyWords.length;
				}
				else
				{
					setRand = specials; setRandSpeech = specialSpeech; total = specials.length;
				}
				category = WordCategory.specialCategory;
			}
		}
		while (category == lastCategory);

		lastCategory = category;

		// One index picks from both arrays, keeping the text and its spoken form paired. Each size
		// must be at least 1, since an empty category has nothing at index 0.
		r = (int)(Math.random() * total);
		return new String[]{ setRand[r], setRandSpeech[r] };
	}

	/**
	 * Categories are compared only by value against lastCategory, and randomWord never picks
	 * defaultCategory.
	 */
	public static class WordCategory
	{
		static int defaultCategory 		= 0;
		static int nameCategory 		= 1;
		static int placeCategory 		= 2;
		static int monthCategory 		= 3;
		static int weatherCategory 		= 4;
		static int toolCategory 		= 5;
		static int jobCategory 			= 6;
		static int emotionCategory 		= 7;
		static int specialCategory 		= 8;
	}
}
