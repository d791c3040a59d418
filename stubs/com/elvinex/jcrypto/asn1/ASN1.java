/*
 * Stand-in for the maker's jcrypto ASN.1 library, which cannot be had: it wraps Bouncy Castle's
 * ASN.1 objects.
 */
package com.elvinex.jcrypto.asn1;

import org.bouncycastle.asn1.BERTags;

/**
 * Universal tag numbers.
 */
public class ASN1
{
	public static final int INTEGER = BERTags.INTEGER;
	public static final int SET = BERTags.SET;
}
