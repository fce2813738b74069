/*
 * Builds the value of an HTTP Basic authorization credential from a user name and password. The
 * class offers no instances to callers; basic is its only public operation and, like each method
 * here, first hands its call to the static $change hook when one is installed. The remaining
 * members mirror Challenge: init$0 and init$1 run the constructor body through the hook,
 * access$super exposes Object's methods for it, and rethrow$ passes failures through unchanged.
 */
package com.squareup.okhttp;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;

import java.io.UnsupportedEncodingException;

import okio.ByteString;

public final class Credentials {
    /**
     * Volatile hook; each method reads it once into a local so the check and the dispatch see the
     * same value.
     */
    public static volatile IncrementalChange $change;

    /**
     * Private so callers use only the static basic method.
     */
    private Credentials()
    {
        init$0();
    }
  /**
   * Returns an auth credential for the Basic scheme.
   */
  public static String basic(String userName, String password) {
      IncrementalChange change = $change;
      if (change != null) {
          return (String) change._access$dispatch("basic.(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;", new Object[] { userName, password });
      }
      try {
          // Null arguments become the text null through concatenation; a colon inside userName is
          // kept as is, so the split point on decoding is ambiguous.
          String credential = userName + ":" + password;
          // ISO-8859-1 maps each char to one byte; characters outside it become '?' by the
          // String.getBytes replacement rule.
          byte[] bytes = credential.getBytes("ISO-8859-1");
          // Example: "a" and "b" give "a:b", bytes 0x61 0x3A 0x62, which base64 encodes as YTpi,
          // so the result is Basic YTpi.
          String encoded = ByteString.of(bytes).base64();
          Object result = "Basic " + encoded;
          return (String) result;
      } catch (UnsupportedEncodingException e) {}
      // Reached only if the charset were unsupported, which the Java platform rules out since
      // every implementation must provide ISO-8859-1.
      throw new AssertionError();
  }

  /**
   * Package-private constructor for the hook; the string in os[0] selects the body run in init$1.
   */
  Credentials(Object[] os, InstantReloadException e) {
      init$1(os, e);
  }

  /**
   * Same dispatch as Challenge.access$super: the hash of s picks an Object method to run on
   * credentials, results are boxed or null, and an unknown s raises InstantReloadException naming
   * this class.
   */
  public static Object access$super(Credentials credentials, String s, Object... os) {
      try {
          Object o;
          switch (s.hashCode()) {
              case -2128160755:
                  o = credentials.super$toString();
                  break;
              case -1600833221:
                  credentials.super$wait(((Number) os[0]).longValue(), ((Number) os[1]).intValue());
                  o = null;
                  break;
              case -1554832987:
                  credentials.super$finalize();
                  o = null;
                  break;
              case -1166127280:
                  credentials.super$notify();
                  o = null;
                  break;
              case -1021472056:
                  credentials.super$wait(((Number) os[0]).longValue());
                  o = null;
                  break;
              case -712101345:
                  credentials.super$notifyAll();
                  o = null;
                  break;
              case 201261558:
                  o = credentials.super$getClass();
                  break;
              case 244142972:
                  credentials.super$wait();
                  o = null;
                  break;
              case 1403628309:
                  {
                      int hashCode = credentials.super$hashCode();
                      o = new Integer(hashCode);
                      break;
                  }
              case 1814730534:
                  {
                      boolean equals = credentials.super$equals(os[0]);
                      o = new Boolean(equals);
                      break;
                  }
              case 2025021518:
                  o = credentials.super$clone();
                  break;
              default:
                  throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                          s, Integer.valueOf(s.hashCode()), "com/squareup/okhttp/Credentials"));
          }
          return o;
      } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
      }
  }

  /**
   * With no hook there are no fields to set and nothing happens. Otherwise os[0] holds the array
   * itself, the hook's init$args result goes to init$1, and init$body then runs for this instance.
   */
  private void init$0() {
      IncrementalChange change = $change;
      if (change != null) {
          Object[] os = new Object[1];
          os[0] = os;
          init$1((Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;)Ljava/lang/Object;", os), null);
      }
      if (change != null) {
          change._access$dispatch("init$body.(Lcom/squareup/okhttp/Credentials;)V", this);
      }
  }

  /**
   * os[0] names what to run: one case does nothing, the other reruns init$0; any other string
   * raises InstantReloadException.
   */
  private void init$1(Object[] os, InstantReloadException e) {
      try {
          String s = (String) os[0];
          switch (s.hashCode()) {
              case -1968665286:
                  break;
              case 1609874593:
                  init$0();
                  break;
              default:
                  throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                          s, Integer.valueOf(s.hashCode()), "com/squareup/okhttp/Credentials"));
          }
      } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
      }
  }

  /**
   * Throws thrown unchanged, checked or not; the return type exists only so callers can write
   * throw rethrow$(...).
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
  }

  /**
   * These helpers give access$super a way to invoke Object's own methods on an instance.
   */
  private String super$toString() {
      return super.toString();
  }

  private void super$wait(long p0, int p1) throws InterruptedException {
      super.wait(p0, p1);
  }

  private void super$finalize() throws Throwable {
      super.finalize();
  }

  private void super$notify() {
      super.notify();
  }

  private void super$wait(long p0) throws InterruptedException {
      super.wait(p0);
  }

  private void super$notifyAll() {
      super.notifyAll();
  }

  private Class super$getClass() {
      return super.getClass();
  }

  private void super$wait() throws InterruptedException {
      super.wait();
  }

  private int super$hashCode() {
      return super.hashCode();
  }

  private boolean super$equals(Object p0) {
      return super.equals(p0);
  }

  private Object super$clone() throws CloneNotSupportedException {
      return super.clone();
  }
}
