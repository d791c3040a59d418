package com.elvinex.timestamp;

import com.elvinex.jcrypto.provider.JCRYPTO;
import com.elvinex.jpkiplus.x509.Name;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Properties;

import tsa.TimeStampAuthority;

import static org.junit.Assert.*;

/**
 * The library's jobs, run against the stand-in TSA as a caller runs them.
 */
public class TimeStampServiceTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static final byte[] DATA = "data to stamp".getBytes();
	private static int port;
	private static TimeStamp token;

	@BeforeClass
	public static void startTSA() throws Exception
	{
		Security.addProvider( new JCRYPTO());
		// The port that start returns is what props later writes into tsa.url, so startTSA must
		// run before any test builds settings.
		port = new TimeStampAuthority( folder.getRoot()).start( 0 );
		// No hash.algorithm is set here, so this shared token carries the default, which
		// readsStoredToken expects to be SHA1.
		token = new TimeStampService( props( "tsa.certificate", url( "tsa.cer" ))).requestTimeStamp( DATA );
	}


	private static String url( String path )
	{
		return new File( folder.getRoot(), path ).toURI().toString();
	}


	private static Properties props( String... settings )
	{
		Properties props = new Properties();
		props.setProperty( "tsa.url", "localhost:" + port );
		// Settings come in key/value pairs, so an odd count throws on settings[i + 1]. A pair that
		// names tsa.url overrides the default set above.
		for ( int i = 0; i < settings.length; i += 2 )
			props.setProperty( settings[ i ], settings[ i + 1 ] );
		return props;
	}


	private static void assertRefused( String message, Properties props )
	{
		TimeStampException e = assertThrows( TimeStampException.class, () -> new TimeStampService( props ).requestTimeStamp( DATA ));
		assertTrue( e.getMessage(), e.getMessage().contains( message ));
	}


	@Test
	public void configuresAndShowsSettings() throws Exception
	{
		String shown = new TimeStampService( props( "tsa.certificate", url( "tsa.cer" ), "hash.algorithm", "SHA-256",
			"client.name", "client", "tsa.name", "tsa" )).toString();
		for ( String setting : new String[] { "client.name=client", "hash.algorithm=SHA-256", "tsa.url=localhost:" + port,
			"tsa.name=tsa", "tsa.policy=1.2.3.4", "tsa.certificate=" + url( "tsa.cer" ) })
			assertTrue( shown, shown.contains( setting + "\n" ));
	}


	@Test
	public void stampsTrustingTheTsaCertificate() throws Exception
	{
		TimeStamp stamp = new TimeStampService( props( "tsa.certificate", url( "tsa.cer" ), "hash.algorithm", "SHA-256" )).requestTimeStamp( DATA );
		assertTrue( stamp.verify());
		assertTrue( stamp.validate( DATA ));
		assertEquals( "1.2.3.4", stamp.getPolicy());
		assertEquals( "SHA256", stamp.getHashAlgorithm());
		// Fourteen digits, then anything, then Z: 20261217190053Z matches, and so does a time with
		// fractional seconds.
		assertTrue( stamp.getTime(), stamp.getTime().matches( "\\d{14}.*Z" ));
	}


	@Test
	public void stampsTrustingCaAndIdentity() throws Exception
	{
		// Trusts the authority through its CA certificate plus its expected name, instead of its
		// own tsa.certificate.
		TimeStamp stamp = new TimeStampService( props( "tsa.ca_certificate", url( "ca.cer" ), "tsa.identity", TimeStampAuthority.TSA_NAME ))
			.requestTimeStamp( DATA );
		assertEquals( new Name( TimeStampAuthority.TSA_NAME ), stamp.getTSAName());
		assertTrue( stamp.validate( DATA ));
	}


	@Test
	public void reportsRefusalWithStatusText()
	{
		assertRefused( "request contains unknown policy", props( "tsa.certificate", url( "tsa.cer" ), "tsa.policy", "1.2.3.5" ));
	}


	@Test
	public void readsStoredToken() throws Exception
	{
		TimeStamp stored = new TimeStamp( token.toDER());
		assertNotNull( stored.getSerialNumber());
		assertEquals( token.getSerialNumber(), stored.getSerialNumber());
		assertEquals( token.getTime(), stored.getTime());
		assertEquals( "1.2.3.4", stored.getPolicy());
		assertEquals( "SHA1", stored.getHashAlgorithm());
		assertArrayEquals( token.getHashValue(), stored.getHashValue());
		assertEquals( new Name( TimeStampAuthority.TSA_NAME ), stored.getTSAName());
		assertEquals( new Name( TimeStampAuthority.CA_NAME ), stored.getCertificateIssuerName());
		// the stand-in TSA gives an accuracy of 1 s and 500 ms, read in microseconds
		assertEquals( 1500000, stored.getAccuracy());
	}


	@Test
	public void verifiesSignature() throws Exception
	{
		X509Certificate ca;
		try ( FileInputStream in = new FileInputStream( new File( folder.getRoot(), "ca.cer" )))
		{
			ca = ( X509Certificate ) CertificateFactory.getInstance( "X.509" ).generateCertificate( in );
		}
		assertTrue( token.verify());
		// The token is signed with the authority's key, not the CA's, so checking it against the
		// CA certificate gives false rather than an exception.
		assertFalse( token.verify( ca ));
		assertThrows( TimeStampException.class, () -> token.verify( null ));
	}


	@Test
	public void validatesData() throws Exception
	{
		assertTrue( token.validate( DATA ));
		assertFalse( token.validate( "other data".getBytes()));
	}


	@Test
	public void refusesBadSettings()
	{
		// Providers are registered for the whole JVM, so the finally block must put JCRYPTO back,
		// or every later test would be refused too.
		Security.removeProvider( "JCRYPTO" );
		try
		{
			assertRefused( "JCRYPTO provider is not installed", props( "tsa.certificate", url( "tsa.cer" )));
		}
		finally
		{
			Security.addProvider( new JCRYPTO());
		}
		Properties badPort = props( "tsa.certificate", url( "tsa.cer" ));
		// Overrides the tsa.url that props set, giving a port that is not a number.
		badPort.setProperty( "tsa.url", "localhost:port" );
		assertRefused( "invalid port number", badPort );
		assertRefused( "unrecognised hash algorithm", props( "tsa.certificate", url( "tsa.cer" ), "hash.algorithm", "MD2" ));
		// A CA certificate with no tsa.identity is refused.
		assertRefused( "either the \"tsa.certificate\" property OR", props( "tsa.ca_certificate", url( "ca.cer" )));
	}


	@Test
	public void refusesUntrustedTsa() throws Exception
	{
		assertRefused( "does not match the given TSA identity",
			props( "tsa.ca_certificate", url( "ca.cer" ), "tsa.identity", "CN=Other TSA, O=Stand-in" ));
		// This second authority is never started. Only the different tsa.cer it writes into the
		// other folder is used, so the stamp cannot match that certificate.
		new TimeStampAuthority( folder.newFolder( "other" ));
		assertRefused( "does not match the given TSA certificate", props( "tsa.certificate", url( "other/tsa.cer" )));
	}
}
