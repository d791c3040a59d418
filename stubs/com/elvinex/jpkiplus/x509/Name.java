/*
 * Stand-in for the maker's jpkiplus library, which cannot be had: it hands on to the JDK's
 * X500Principal.
 */
package com.elvinex.jpkiplus.x509;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name, equal to another by value whether built from a string or from DER.
 */
public class Name implements Principal
{
	private final X500Principal _name;

	public Name( String dn )
	{
		_name = new X500Principal( dn );
	}


	public Name( byte[] der )
	{
		_name = new X500Principal( der );
	}


	public String getName()
	{
		return _name.getName();
	}


	public String toString()
	{
		return getName();
	}


	public boolean equals( Object o )
	{
		return o instanceof Name && _name.equals((( Name ) o )._name );
	}


	public int hashCode()
	{
		return _name.hashCode();
	}
}
