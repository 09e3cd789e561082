/*
 * Converts a URL string between a percent-encoded ASCII form and a readable form, using the JDK
 * URL and URI classes. Both conversions print the stack trace and return null on any failure.
 */
package com.eg;

import java.net.URI;
import java.net.URL;

public class EgURL {
  private String strURL;

  public EgURL(final String strURL) {
    this.strURL = strURL;
  }

  public String getEncodedURL() {
    String protocol = null;
    String authority = null;
    String path = null;
    String query = null;
    String ref = null;
    String newURL = null;
    try {
      final URL url = new URL(this.strURL);
      protocol = url.getProtocol();
      authority = url.getAuthority();
      path = url.getPath();
      query = url.getQuery();
      ref = url.getRef();
      newURL = new URI(protocol, authority, path, query, ref).toASCIIString();
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return newURL;
  }

  public String getDecodedURL() {
    String scheme = null;
    String authority = null;
    String path = null;
    String query = null;
    String fragment = null;
    String newURL = null;

    try {
      final URI uri = new URI(this.strURL);
      scheme = uri.getScheme();
      authority = uri.getAuthority();
      path = uri.getPath();
      query = uri.getQuery();
      fragment = uri.getFragment();
      newURL = scheme + "://" + authority + path;
      if (query != null) {
        newURL = newURL + "?" + query;
      }
      if (fragment != null) {
        newURL = newURL + "#" + fragment;
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return newURL;
  }

  /**
   * Encodes the first argument, then decodes that result, printing both.
   */
  public static void main(final String[] args) {
    try {
      if (args.length == 0) {
        System.out.println("Usage: java EgURL <URLString>");
        return;
      }
      String strEncodedURL = null;
      String strDecodedURL = null;
      strEncodedURL = new EgURL(args[0]).getEncodedURL();
      System.out.println("strEncodedURL : " + strEncodedURL);
      strDecodedURL = new EgURL(strEncodedURL).getDecodedURL();
      System.out.println("strDecodedURL : " + strDecodedURL);
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
