/*
 * Stand-in for the maker's JCRYPTO security provider, which cannot be had. It serves only what
 * the time-stamp library takes from it: SecureRandom "BBS". A caller installs it with
 * Security.addProvider( new JCRYPTO()).
 */
package com.elvinex.jcrypto.provider;

import java.math.BigInteger;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

public class JCRYPTO extends Provider
{
	public JCRYPTO()
	{
		super( "JCRYPTO", "1.0", "JCRYPTO stand-in: SecureRandom BBS" );
		put( "SecureRandom.BBS", BBS.class.getName());
	}


	/**
	 * Blum Blum Shub: x is squared modulo n, the product of two primes that are 3 mod 4, and
	 * each squaring gives the lowest bit of x. n and the first x come from the platform's
	 * SecureRandom.
	 */
	public static class BBS extends SecureRandomSpi
	{
		private final SecureRandom _seed = new SecureRandom();
		private final BigInteger _n = prime().multiply( prime());
		private BigInteger _x = new BigInteger( _n.bitLength() - 1, _seed ).modPow( BigInteger.TWO, _n );

		private BigInteger prime()
		{
			BigInteger p;
			do
				p = BigInteger.probablePrime( 512, _seed );
			while ( !p.testBit( 1 ));
			return p;
		}


		protected void engineSetSeed( byte[] seed )
		{
			_x = _x.add( new BigInteger( 1, seed )).modPow( BigInteger.TWO, _n );
		}


		protected void engineNextBytes( byte[] bytes )
		{
			for ( int i = 0; i < bytes.length; i++ )
			{
				int b = 0;
				for ( int bit = 0; bit < 8; bit++ )
				{
					_x = _x.modPow( BigInteger.TWO, _n );
					b = ( b << 1 ) | ( _x.testBit( 0 ) ? 1 : 0 );
				}
				bytes[ i ] = ( byte ) b;
			}
		}


		protected byte[] engineGenerateSeed( int numBytes )
		{
			return _seed.generateSeed( numBytes );
		}
	}
}
