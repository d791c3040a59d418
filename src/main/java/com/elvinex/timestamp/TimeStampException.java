package com.elvinex.timestamp;

/**
 * Exception during time stamp layer operation.
 */
public class TimeStampException extends Exception
{
	public TimeStampException( String msg )
	{
		super( msg );
	}
}
