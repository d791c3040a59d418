/*
 * Stand-in for the maker's jcrypto library, which cannot be had: it hands DER on to Bouncy Castle.
 */
package com.elvinex.jcrypto.coders;

import com.elvinex.jcrypto.asn1.ASN1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;

import java.io.IOException;

/**
 * Decodes and encodes DER.
 */
public class DERCoder
{
	public static ASN1Object decode( byte[] data ) throws CoderException
	{
		try
		{
			return ASN1Object.fromPrimitive( ASN1Primitive.fromByteArray( data ));
		}
		catch ( IOException | RuntimeException e )
		{
			throw new CoderException( "cannot decode: " + e.getMessage());
		}
	}


	public static byte[] encode( ASN1Object asn ) throws CoderException
	{
		try
		{
			return asn.getBERBytes();
		}
		catch ( IOException e )
		{
			throw new CoderException( "cannot encode: " + e.getMessage());
		}
	}


	/**
	 * @return the object inside an explicit tag
	 */
	public static ASN1Object decodeExplicit( ASN1Object asn ) throws CoderException
	{
		try
		{
			return ASN1Object.fromPrimitive( ASN1TaggedObject.getInstance( asn.toPrimitive()).getExplicitBaseObject());
		}
		catch ( RuntimeException e )
		{
			throw new CoderException( "not an explicitly tagged object: " + e.getMessage());
		}
	}


	/**
	 * @param tag the universal tag, such as ASN1.INTEGER, of the implicitly tagged object
	 */
	public static ASN1Object decodeImplicit( ASN1Object asn, int tag ) throws CoderException
	{
		try
		{
			return ASN1Object.fromPrimitive( ASN1TaggedObject.getInstance( asn.toPrimitive()).getBaseUniversal( false, tag ));
		}
		catch ( RuntimeException e )
		{
			throw new CoderException( "not an implicitly tagged object: " + e.getMessage());
		}
	}
}
