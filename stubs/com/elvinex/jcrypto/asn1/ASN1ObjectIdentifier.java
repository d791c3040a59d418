/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

import java.util.Arrays;

/**
 * An object identifier, equal to another by its arcs alone.
 */
public class ASN1ObjectIdentifier extends ASN1Object
{
	public ASN1ObjectIdentifier( String oid )
	{
		super( new org.bouncycastle.asn1.ASN1ObjectIdentifier( oid ));
	}


	/**
	 * @param name a label for the reader; it is not encoded
	 */
	public ASN1ObjectIdentifier( String oid, String name )
	{
		this( oid );
	}


	ASN1ObjectIdentifier( ASN1Primitive value )
	{
		super( value );
	}


	public int[] getValue()
	{
		return Arrays.stream( toString().split( "\\." )).mapToInt( Integer::parseInt ).toArray();
	}


	public String toString()
	{
		return (( org.bouncycastle.asn1.ASN1ObjectIdentifier ) _value ).getId();
	}
}
