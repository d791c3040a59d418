/*
 * Stand-in for the maker's jpkiplus library, which cannot be had.
 */
package com.elvinex.jpkiplus.pkcs7;

import com.elvinex.jpkiplus.x509.Name;

import java.math.BigInteger;

/**
 * Names a certificate by its issuer and serial number.
 */
public class IssuerAndSerialNumber
{
	private final Name _issuer;
	private final BigInteger _serialNumber;

	public IssuerAndSerialNumber( Name issuer, BigInteger serialNumber )
	{
		_issuer = issuer;
		_serialNumber = serialNumber;
	}


	public Name getIssuer()
	{
		return _issuer;
	}


	/**
	 * @return the serial number, two's-complement big-endian
	 */
	public byte[] getSerialNumber()
	{
		return _serialNumber.toByteArray();
	}


	public boolean equals( Object o )
	{
		return o instanceof IssuerAndSerialNumber && _issuer.equals((( IssuerAndSerialNumber ) o )._issuer )
			&& _serialNumber.equals((( IssuerAndSerialNumber ) o )._serialNumber );
	}


	public int hashCode()
	{
		return _issuer.hashCode() ^ _serialNumber.hashCode();
	}
}
