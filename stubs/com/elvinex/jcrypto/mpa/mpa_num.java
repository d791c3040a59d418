/*
 * Stand-in for the maker's jcrypto library, which cannot be had.
 */
package com.elvinex.jcrypto.mpa;

import java.math.BigInteger;

/**
 * Multi-precision numbers.
 */
public class mpa_num
{
	/**
	 * @param value a two's-complement big-endian number, such as a certificate serial number
	 */
	public static BigInteger convertToBigInteger( byte[] value )
	{
		return new BigInteger( value );
	}
}
