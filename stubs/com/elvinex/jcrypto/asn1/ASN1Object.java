/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.BERTags;

import java.io.IOException;

/**
 * An ASN.1 value, compared by value.
 */
public class ASN1Object
{
	protected ASN1Primitive _value;

	protected ASN1Object( ASN1Primitive value )
	{
		_value = value;
	}


	/**
	 * Wraps a Bouncy Castle object in the class of its type.
	 */
	public static ASN1Object fromPrimitive( ASN1Encodable asn )
	{
		ASN1Primitive p = asn.toASN1Primitive();
		if ( p instanceof org.bouncycastle.asn1.ASN1Sequence ) return new ASN1Sequence( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1Set ) return new ASN1Set( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1Integer ) return new ASN1Integer( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1Boolean ) return new ASN1Boolean( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1OctetString ) return new ASN1OctetString( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1ObjectIdentifier ) return new ASN1ObjectIdentifier( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1GeneralizedTime ) return new ASN1GeneralizedTime( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1UTF8String ) return new ASN1UTF8String( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1PrintableString ) return new ASN1PrintableString( p );
		if ( p instanceof org.bouncycastle.asn1.ASN1BitString ) return new ASN1BitString( p );
		return new ASN1Object( p );
	}


	/**
	 * The Bouncy Castle object that this one wraps.
	 */
	public ASN1Primitive toPrimitive()
	{
		return _value;
	}


	// the elements of a sequence or set, or the one object inside a tagged object
	ASN1Encodable[] elements()
	{
		if ( _value instanceof ASN1TaggedObject )
			return new ASN1Encodable[] { (( ASN1TaggedObject ) _value ).getBaseObject() };
		if ( _value instanceof org.bouncycastle.asn1.ASN1Set )
			return (( org.bouncycastle.asn1.ASN1Set ) _value ).toArray();
		return (( org.bouncycastle.asn1.ASN1Sequence ) _value ).toArray();
	}


	public ASN1Object getComponent( int index )
	{
		return fromPrimitive( elements()[ index ] );
	}


	/**
	 * @return the tag number of a context-specific tagged object, else -1
	 */
	public int taggedValue()
	{
		if ( _value instanceof ASN1TaggedObject && (( ASN1TaggedObject ) _value ).getTagClass() == BERTags.CONTEXT_SPECIFIC )
			return (( ASN1TaggedObject ) _value ).getTagNo();
		return -1;
	}


	/**
	 * @return the tag class of a tagged object, 0 for a universal one
	 */
	public int taggedContext()
	{
		return _value instanceof ASN1TaggedObject ? (( ASN1TaggedObject ) _value ).getTagClass() : 0;
	}


	/**
	 * @return the DER encoding
	 */
	public byte[] getBERBytes() throws IOException
	{
		return _value.getEncoded( ASN1Encoding.DER );
	}


	public boolean equals( Object o )
	{
		return o instanceof ASN1Object && _value.equals((( ASN1Object ) o )._value );
	}


	public int hashCode()
	{
		return _value.hashCode();
	}
}
