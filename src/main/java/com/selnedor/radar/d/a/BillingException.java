/*
 * Checked exception for billing errors, created with or without a message.
 */
package com.selnedor.radar.d.a;

public class BillingException extends Exception
{
	public BillingException()
	{
		super();
	}
	
	public BillingException(String message)
	{
		super(message);
	}
}
