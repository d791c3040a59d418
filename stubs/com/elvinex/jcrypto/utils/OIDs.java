/*
 * Stand-in for the maker's jcrypto library, which cannot be had.
 */
package com.elvinex.jcrypto.utils;

import com.elvinex.jcrypto.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers and the JCA names of the algorithms that they stand for.
 */
public class OIDs
{
	public static final ASN1ObjectIdentifier rsaEncryption = new ASN1ObjectIdentifier( "1.2.840.113549.1.1.1", "rsaEncryption" );
	public static final ASN1ObjectIdentifier contentType = new ASN1ObjectIdentifier( "1.2.840.113549.1.9.3", "contentType" );
	public static final ASN1ObjectIdentifier messageDigest = new ASN1ObjectIdentifier( "1.2.840.113549.1.9.4", "messageDigest" );

	private static final String[][] _names = {
		{ "SHA1", "1.3.14.3.2.26" },
		{ "SHA224", "2.16.840.1.101.3.4.2.4" },
		{ "SHA256", "2.16.840.1.101.3.4.2.1" },
		{ "SHA384", "2.16.840.1.101.3.4.2.2" },
		{ "SHA512", "2.16.840.1.101.3.4.2.3" },
		{ "RSA", "1.2.840.113549.1.1.1" },
		{ "SHA1withRSA", "1.2.840.113549.1.1.5" }
	};

	/**
	 * @return the JCA name of the algorithm, or the dotted OID, which the JCA takes too, when it has no name here
	 */
	public static String getStringFromOID( ASN1ObjectIdentifier oid )
	{
		for ( String[] name : _names )
			if ( name[ 1 ].equals( oid.toString())) return name[ 0 ];
		return oid.toString();
	}


	/**
	 * @param name a JCA name, with or without hyphens, such as SHA-256 or SHA256
	 * @return its OID, or null when it has none here
	 */
	public static ASN1ObjectIdentifier getOIDFromString( String name )
	{
		for ( String[] n : _names )
			if ( n[ 0 ].equalsIgnoreCase( name.replace( "-", "" ))) return new ASN1ObjectIdentifier( n[ 1 ] );
		return null;
	}
}
