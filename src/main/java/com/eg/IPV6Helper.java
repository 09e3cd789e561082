/*
 * Static IPv6 helpers: checking whether a string is an IPv6 literal, bracketing such literals for
 * URLs, and resolving host names to addresses and IPv6 addresses back to names. validateIPV6
 * splits on colons with myTokenizer and checks each group with validHexaDecimal, or with
 * validateIPV4 for a dotted group. Both lookup methods keep two concurrent maps, one for the
 * result and one for when it was stored. They reuse an entry while it is younger than
 * EgConfigInfo.msecPerHour milliseconds. The maps are public and static, so every caller shares
 * them.
 */
package com.eg;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.xbill.DNS.DClass;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Message;
import org.xbill.DNS.Record;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ReverseMap;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

// Ipv6 Family Related
public class IPV6Helper
{
    private static String validHexaStr = "0123456789abcdefABCDEF";
    /**
     * Store time per address in System.currentTimeMillis units; the next map holds the names. The
     * other pair does the same for getValidIPForHostName.
     */
    public static ConcurrentHashMap IpV6HostDnsCacheTime    = new ConcurrentHashMap();
    public static ConcurrentHashMap IpV6HostDnsName     = new ConcurrentHashMap();
    public static ConcurrentHashMap HostIpv4AddressCacheTime    = new ConcurrentHashMap();
    public static ConcurrentHashMap HostIpv4Address = new ConcurrentHashMap();

    /**
     * Null or non-IPv6 input, such as a dotted IPv4 string or a host name, comes back unchanged.
     */
    public static String getValidIPAddress(String input)
    {
        String output = input;
        if(validateIPV6(output))
        {
            output = "[" +output+ "]";
        }
        return output;
    }
    /**
     * Unlike StringTokenizer this keeps empty, trimmed pieces, which "::" needs: "a::b" on ':'
     * gives [a, "", b]. Null or empty input gives an empty list.
     */
    private static ArrayList myTokenizer( String line, char ch)
    {
        ArrayList toks=null;
        if(line==null || line.length()==0)
        {
            toks = new ArrayList();
            return toks;
        }

        toks = new ArrayList();
        int pos = 0;
        String token = null;
        int start=0;

        pos=line.indexOf(ch);
        while(pos >=0)
        {
            token = line.substring(start,pos);
            token = token.trim();
            toks.add(token);
            start = pos+1;
            pos=line.indexOf(ch,start);
        }
        token = line.substring(start);
        token = token.trim();
        toks.add(token);
        return toks;

    } //  myTokenizer( String line, char ch)
    /**
     * Accepts at most eight colon-separated groups, each empty, one to four hex digits, or a
     * dotted IPv4 group; any exception, such as from null input, gives false.
     */
    public static  boolean validateIPV6(String input)
{

    String token;
    int           len=0;
    boolean      result= false;

    try{

            // Also rejects a string that starts with a colon, where indexOf returns 0.
            if(input.indexOf(":")<=0)
            {
                return result;
            }

        ArrayList     tokens =myTokenizer(input,':');

        int           slen=tokens.size();

        // Empty groups from "::" count toward the eight.
        if(slen>8)
        {
            return result;
        }

        for(int index=0;index<slen;index++)
        {
            token=(String)tokens.get(index);

            if(token==null)
            {
                continue;
            }

            len=token.length();
            if(len==0)
            {
                continue;
            }

            // A dot after the first character marks an embedded dotted-quad group.
            if(token.indexOf(".")>0)
            {
                if(!validateIPV4(token))
                {
                    return result;
                }
            }else
            {
                if( len>4)
                {
                    return result;
                }

                if(!validHexaDecimal(token))
                {
                    return result;
                }
            }
        }
         result =true;
        }
    catch(Exception e)
    {
        result =false;
    }
    return result;
}

    /**
     * True only for four dot-separated integers from 0 to 255; null or unparsable input returns
     * false.
     */
    public static boolean validateIPV4(String ipadd )
{
    int len=0;
    int token;
    try{
        len=ipadd.length();

        for(int index=0;index<len;index++)
        {
            // A trailing dot makes charAt(index+1) run past the end; the outer catch turns that
            // into false.
            if((ipadd.charAt(index)=='.') && (ipadd.charAt(index+1)=='.'))
            {
                return false;
            }
        }

    ArrayList tokens =  myTokenizer(ipadd,'.');
        if(tokens.size()!=4)
        {
            return false;
        }

        for(int index=0;index<4;index++)
        {
            String strToken=(String)tokens.get(index);

            try{
                // An empty piece, as from a leading dot, fails parseInt and returns false.
                token= Integer.parseInt(strToken);

                if(token<0 ||token>255 )
                {
                    return false;
                }
            }catch(Exception e)
            {
                return false;
            }
        }
    }catch(Exception e)
    {
        return false;
    }
    return true;
}

/**
 * Empty input returns true because the loop never runs.
 */
public static boolean validHexaDecimal(String input)
{
    int len=input.length();

    for(int index=0;index<len;index++)
    {
        char ch=input.charAt(index);

        if(validHexaStr.indexOf(ch)<0)
        {
            return false;
        }
    }
    return true;
}

    /**
     * A cached address younger than the window is returned as is. Otherwise it resolves with
     * InetAddress.getByName and caches the text form. On a failure the trace is printed and the
     * old cached value, or null, is returned.
     */
    public static String getValidIPForHostName(String host)
    {
        String ipv4Add=null;
        if(host==null)
        {
            return ipv4Add;
        }
        try
        {
            long msecTime = System.currentTimeMillis();
            Long secTime = (Long)HostIpv4AddressCacheTime.get(host);
            long oldTime = 0;
            ipv4Add = (String)HostIpv4Address.get(host);
            if(secTime !=null)
            {
                oldTime = secTime.longValue();
            }
            // With no entry oldTime stays 0, so the age compared is the whole current epoch time
            // in milliseconds.
            if((msecTime - oldTime)<EgConfigInfo.msecPerHour)
            {
                return ipv4Add;
            }
            ipv4Add=InetAddress.getByName(host).getHostAddress();
            if(ipv4Add!=null)
            {
                // Only non-null results are stored, since ConcurrentHashMap rejects null values.
                HostIpv4AddressCacheTime.put(host,new Long(msecTime));
                HostIpv4Address.put(host, ipv4Add);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        return ipv4Add;
    }

    /**
     * Sends one PTR query for the ReverseMap name of addr through an ExtendedResolver. Any
     * exception, including an address ReverseMap cannot parse, returns null and caches nothing, so
     * the next call retries.
     */
    public static String getHostnameForIPV6(String addr)
    {
        
        if(addr==null) return null;

        try {
            long msecTime = System.currentTimeMillis();
            Long secTime = (Long)IpV6HostDnsCacheTime.get(addr);
            long oldTime = 0;
            String hostName = null;
            hostName = (String)IpV6HostDnsName.get(addr);
            if(secTime !=null)
            {
                oldTime = secTime.longValue();
            }
            if((msecTime - oldTime)<EgConfigInfo.msecPerHour)
            {
                return hostName;
            }
            ExtendedResolver resolver = new ExtendedResolver();
            Resolver rlr = (Resolver)resolver;

            Message resMsg=rlr.send(Message.newQuery(Record.newRecord(ReverseMap.fromAddress(addr), Type.PTR, DClass.IN)));


            Record[] records = resMsg.getSectionArray(Section.ANSWER);

            // An empty answer caches the address itself as its name, so the query is not repeated
            // within the window.
            if(records.length ==0)
            {
                hostName = addr;
            }else
            {
                hostName = records[0].rdataToString();
                // the PTR target is absolute; the host name goes without its final dot
                if(hostName.endsWith(".")) hostName = hostName.substring(0, hostName.length()-1);
            }
            if(hostName!=null)
            {
                IpV6HostDnsCacheTime.put(addr,new Long(msecTime));
                IpV6HostDnsName.put(addr, hostName);
            }
            return hostName;
        } catch (Exception e)
        {
            return null;
        }
    }
    public static String getIPv6FormatURL(String urlStr)
    {
        int pos = urlStr.indexOf(":");
        if(pos==-1)
        {
            return urlStr;
        }
        String remStr = urlStr.substring(pos+1);
        pos = remStr.lastIndexOf(":");
        if(pos>=0)
        {
            remStr = remStr.substring(0, pos);
        }
        if(remStr.indexOf(":") == -1)
        {
            return urlStr;
        }
        String prefixStr = "";
        if(urlStr.toLowerCase().startsWith("http"))
        {
            pos = urlStr.indexOf("/");
            if(pos<0)
            {
                return urlStr;
            }
            // The prefix keeps the scheme through the "//" after the first slash.
            prefixStr = urlStr.substring(0,pos+2);
            remStr = urlStr.substring(pos+2);
        }else
        {
            remStr = urlStr;
        }
        pos = remStr.lastIndexOf(":");
        String portStr = remStr.substring(pos);
        String ipv6Str = remStr.substring(0,pos);
        return prefixStr+"[" + ipv6Str + "]" + portStr;
    }

    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
