/*
 * Stand-in for the maker's jcrypto library, which cannot be had.
 */
package com.elvinex.jcrypto.coders;

/**
 * Thrown when ASN.1 data cannot be decoded or encoded.
 */
public class CoderException extends Exception
{
	public CoderException( String msg )
	{
		super( msg );
	}
}
