/*
 * Stand-in for a Time-Stamp Authority, a server that cannot be had here. Built on Bouncy Castle's
 * TSP classes, it makes its own CA and TSA certificates at start, writes them as ca.cer and
 * tsa.cer, and answers RFC 3161 requests over TCP on loopback, framed as the client frames them:
 * 4 bytes of length (the DER length + 1), a flag byte, the DER.
 *
 * Usage: TimeStampAuthority <port> <folder for ca.cer and tsa.cer>
 */
package tsa;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class TimeStampAuthority
{
	public static final String CA_NAME = "CN=Stand-in CA, O=Stand-in";
	public static final String TSA_NAME = "CN=Stand-in TSA, O=Stand-in";
	private static final String POLICY = "1.2.3.4";

	private static final SecureRandom _random = new SecureRandom();

	private final TimeStampResponseGenerator _generator;

	/**
	 * Makes the keys and certificates and writes ca.cer and tsa.cer into the folder.
	 */
	public TimeStampAuthority( File folder ) throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance( "RSA" );
		kpg.initialize( 2048 );
		KeyPair caKeys = kpg.generateKeyPair();
		KeyPair tsaKeys = kpg.generateKeyPair();
		X500Principal caName = new X500Principal( CA_NAME );
		X509CertificateHolder ca = certificate( caName, caKeys.getPublic(), caName, caKeys.getPrivate(),
			new Extension( Extension.basicConstraints, true, new BasicConstraints( true ).getEncoded()));
		X509CertificateHolder tsa = certificate( new X500Principal( TSA_NAME ), tsaKeys.getPublic(), caName, caKeys.getPrivate(),
			new Extension( Extension.extendedKeyUsage, true, new ExtendedKeyUsage( KeyPurposeId.id_kp_timeStamping ).getEncoded()));
		folder.mkdirs();
		Files.write( new File( folder, "ca.cer" ).toPath(), ca.getEncoded());
		Files.write( new File( folder, "tsa.cer" ).toPath(), tsa.getEncoded());

		DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
		// the SignerInfo names rsaEncryption as its signature algorithm, and SHA-256 as its digest
		SignerInfoGenerator signer = new SignerInfoGeneratorBuilder( digests, algorithm -> new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE ))
			.build( new JcaContentSignerBuilder( "SHA256withRSA" ).build( tsaKeys.getPrivate()), tsa );
		// a SHA-1 digest calculator makes the token carry signingCertificate 1.2.840.113549.1.9.16.2.12
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator( signer, digests.get( new AlgorithmIdentifier( OIWObjectIdentifiers.idSHA1 )), new ASN1ObjectIdentifier( POLICY ));
		tokens.addCertificates( new CollectionStore<>( List.of( tsa )));
		tokens.setTSA( new GeneralName( tsa.getSubject()));
		tokens.setAccuracySeconds( 1 );
		tokens.setAccuracyMillis( 500 );
		_generator = new TimeStampResponseGenerator( tokens, Set.of( TSPAlgorithms.SHA1, TSPAlgorithms.SHA256 ), Set.of( new ASN1ObjectIdentifier( POLICY )));
	}


	// valid from a day ago for a year
	private static X509CertificateHolder certificate( X500Principal subject, PublicKey key, X500Principal issuer, PrivateKey issuerKey, Extension extension ) throws Exception
	{
		long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
		return new JcaX509v3CertificateBuilder( issuer, new BigInteger( 64, _random ), new Date( now - day ), new Date( now + 365 * day ), subject, key )
			.addExtension( extension )
			.build( new JcaContentSignerBuilder( "SHA256withRSA" ).build( issuerKey ));
	}


	/**
	 * Listens on loopback and answers in a thread of its own.
	 * @param port the port, or 0 for a free one
	 * @return the port it listens on
	 */
	public int start( int port ) throws IOException
	{
		ServerSocket server = new ServerSocket( port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> {
			while ( !server.isClosed())
			{
				try ( Socket socket = server.accept())
				{
					answer( socket );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
		});
		thread.setDaemon( true );
		thread.start();
		return server.getLocalPort();
	}


	// reads one framed request and writes the framed response, flag 5 (final message)
	private void answer( Socket socket ) throws Exception
	{
		DataInputStream in = new DataInputStream( socket.getInputStream());
		byte[] request = new byte[ in.readInt() - 1 ];
		in.readByte();
		in.readFully( request );
		// a request that the generator refuses gets its status text
		byte[] response = _generator.generate( new TimeStampRequest( request ), new BigInteger( 64, _random ), new Date()).getEncoded();
		DataOutputStream out = new DataOutputStream( socket.getOutputStream());
		out.writeInt( response.length + 1 );
		out.writeByte( 5 );
		out.write( response );
		out.flush();
	}


	public static void main( String[] args ) throws Exception
	{
		TimeStampAuthority tsa = new TimeStampAuthority( new File( args[ 1 ] ));
		int port = tsa.start( Integer.parseInt( args[ 0 ] ));
		System.out.println( "stand-in TSA \"" + TSA_NAME + "\", certified by \"" + CA_NAME + "\", listening on port " + port
			+ "; ca.cer and tsa.cer are in " + args[ 1 ] );
		Thread.currentThread().join();
	}
}
