/*
 * Stand-in for the maker's jcrypto library, which cannot be had.
 */
package com.elvinex.jcrypto.utils;

import java.util.Arrays;
import java.util.HexFormat;

public class Utils
{
	public static boolean cmpIntArrays( int[] a, int[] b )
	{
		return Arrays.equals( a, b );
	}


	/**
	 * @return the bytes in hexadecimal
	 */
	public static String toByteString( byte[] data )
	{
		return HexFormat.of().formatHex( data );
	}
}
