/*
 * Checks on its own daemon thread whether a host and port accept a TCP connection and then answer
 * an HTTPS request with a Server header containing Jetty. The constructor records the target,
 * trims the timeout and starts the thread, so results arrive only through the public status, done
 * and isJetty fields that run writes. run first makes a plain socket connection and closes it,
 * then builds an SSLContext around MyX509TrustManager and sends the request with
 * MyHostnameVerifier. A JVM-wide Axis socket-factory system property is replaced during the
 * request and put back in finally.
 */
package com.eg;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class JettySSLDiscoveryThread extends Thread
{
    private String hostIp;
    private int portNo;
    public Socket sd;
    private int timeOut;
    public boolean status;
    public boolean done;
    /**
     * Stays false unless the HTTPS reply's Server header contains Jetty; read it only once done is
     * true.
     */
    public boolean isJetty = false;

    public JettySSLDiscoveryThread(String hostIp, int portNo, int timeOut)
    {

        this.hostIp = hostIp;
        this.portNo = portNo;
    // Give 90% time for TCP socket open attempt and rest for protocol
        // determination
        this.timeOut = (int) (timeOut * 0.9);

        setName("JettySSLDiscoveryThread");
        setDaemon(true);
        // The thread starts inside the constructor, so run may already be under way when the
        // constructor returns.
        start();
    }

    public void run()
    {
        // A shutdown flag checked once at entry; returning here leaves both done and status false.
        if (EgConfigInfo.todie)
        {
            return;
        }

        try
        {
            // Connection check only; failing here ends the probe with status false before any TLS
            // setup.
            sd = new Socket(hostIp, portNo);
            sd.setSoTimeout(timeOut);
        }
        catch (Exception e)
        {
            status = false;
            done = true;
            cleanup();
        return; // if not able to connect then no point in going ahead
        }

        this.status = true;
        // The reachability socket is closed at once; the HTTPS request below opens its own
        // connection.
        cleanup();

        // Saved so finally can restore the earlier value, or clear the key if it was unset.
        String prevFactory = System
            .getProperty("org.apache.axis.components.net.SecureSocketFactory");
        try
        {
            EgSSL.getInstance();
            EgSSL.enableSSL();
            System
                .setProperty(
                    "org.apache.axis.components.net.SecureSocketFactory",
                    "org.apache.axis.components.net.SunFakeTrustSocketFactory");
            SSLSocketFactory factory =
                (SSLSocketFactory) SSLSocketFactory.getDefault();

            SSLSocket socket = null;

            X509TrustManager manager = new MyX509TrustManager();

            KeyManager[] keymanager=null;
            TrustManager[] trustmanager;

            String ts[]={"SSL"};

            trustmanager = new TrustManager[] { manager };
            int i;
            SSLContext ctx = null;
            // Takes the first protocol name in ts that SSLContext supports; if none is supported,
            // ctx stays null and ctx.init throws, which the outer catch turns into status false.
            for (i = 0; i < ts.length; ++i)
            {
                try
                {
            ctx = SSLContext.getInstance(ts[i]);
                    break;
                }
                catch (NoSuchAlgorithmException nsae)
                {
                }
            }
            ctx.init(keymanager, trustmanager, new SecureRandom());

            SSLSocketFactory probeFactory = ctx.getSocketFactory();
            HostnameVerifier iv = new MyHostnameVerifier();
            
            //sending the request
            URL url = null;
            HttpURLConnection con = null;
            url = new URL("https://" + hostIp + ":" + portNo);
            HttpsURLConnection sslCon = (HttpsURLConnection) url.openConnection();
            // Factory and verifier are set on this connection only, leaving the JVM's default
            // HTTPS settings untouched.
            sslCon.setSSLSocketFactory(probeFactory);
            sslCon.setHostnameVerifier(iv);
            con = sslCon;
            String server = con.getHeaderField("Server");
            // Case-sensitive substring test, so a Server value containing Jetty anywhere matches,
            // while a missing header leaves isJetty false.
            if (server != null && server.indexOf("Jetty") >= 0)
            {
                isJetty = true;
            }
            cleanup();
            done = true;
        }
        catch (Exception e)
        {
            // A failure during SSL setup or the request also clears the status that was set after
            // the TCP check.
            status = false;
            done = true;
            cleanup();
            return;
        }
        finally
        {
            // Runs on success and failure alike; clearProperty handles a previously absent key
            // because setProperty rejects a null value.
            if (prevFactory == null)
            {
                System.clearProperty(
                    "org.apache.axis.components.net.SecureSocketFactory");
            }
            else
            {
                System.setProperty(
                    "org.apache.axis.components.net.SecureSocketFactory",
                    prevFactory);
            }
        }
    }

    /**
     * Closes sd if open, ignores close errors and always nulls the field, so repeated calls do
     * nothing further.
     */
    public void cleanup()
    {
        try
        {
            if (this.sd != null)
            {
                this.sd.close();
            }
        }
        catch (Exception e)
        {
        }
        this.sd = null;
    }
}
