/*
 * Holds an authentication challenge as a pair of scheme and realm strings, with value equality, a
 * hash and a header-like string form; no setters are shown, so the fields change only in the
 * constructor path. Every public method first reads the static $change hook and, when one is
 * installed, hands its call to it by signature string instead of running the local body.
 * Construction follows the same pattern through init$0 and init$1. access$super lets the hook
 * reach Object's own implementations on an instance, and rethrow$ passes any failure through
 * unchanged.
 */
package com.squareup.okhttp;

import com.android.tools.fd.runtime.IncrementalChange;
import com.android.tools.fd.runtime.InstantReloadException;
import com.squareup.okhttp.internal.Util;

/**
 * An authentication challenge made of a scheme and a realm.
 */
public final class Challenge {
  /**
   * Hook consulted by every method; volatile so a hook installed by one thread is seen by others.
   * Each method copies it to a local once so the null check and the dispatch use the same object.
   */
  public static volatile IncrementalChange $change;
  private String scheme;
  private String realm;

  /**
   * Either argument may be null; equals, hashCode and toString below do not dereference the fields
   * without a null check or string concatenation.
   */
  public Challenge(String scheme, String realm) {
      init$0(scheme, realm);
  }

  /**
   * Package-private entry the hook uses to build an instance from an argument array; the string in
   * os[0] selects the constructor body in init$1.
   */
  Challenge(Object[] os, InstantReloadException e) {
      init$1(os, e);
  }

  /**
   * Returns the authentication scheme, like {@code Basic}.
   */
  public String getScheme() {
      com.android.tools.fd.runtime.IncrementalChange change = $change;
      if (change != null) {
          return (String)change._access$dispatch("getScheme.()Ljava/lang/String;", new Object[] { this });
      }
      return this.scheme;
  }

  /**
   * Returns the protection space.
   */
  public String getRealm() {
      com.android.tools.fd.runtime.IncrementalChange change = $change;
      if (change != null) {
          return (String)change._access$dispatch("getRealm.()Ljava/lang/String;", new Object[] { this });
      }
      return this.realm;
  }
  
  @Override
  public boolean equals(Object o) {
      com.android.tools.fd.runtime.IncrementalChange change = $change;
      if (change != null) {
          return ((Boolean) change._access$dispatch("equals.(Ljava/lang/Object;)Z", new Object[] { this, o })).booleanValue();
      }
      // instanceof also rejects a null o, so equals(null) is false; because the class is final, no
      // subclass can make the comparison asymmetric.
      return (o instanceof Challenge) && Util.equal(this.scheme, ((Challenge)o).scheme) && Util.equal(this.realm, ((Challenge)o).realm);

  }

  @Override
  public int hashCode() {
      com.android.tools.fd.runtime.IncrementalChange change = $change;
      if (change != null) {
          return ((Number) change._access$dispatch("hashCode.()I", new Object[] { this })).intValue();
      }
      // Null fields count as 0. Example: realm null and scheme null give (0 + 899) * 31 + 0 =
      // 27869; large string hashes may overflow int and wrap, which still yields a consistent
      // hash.
      return ((this.realm != null ? this.realm.hashCode() : 0) + 899) * 31 + (this.scheme != null ? this.scheme.hashCode() : 0);

  }

  @Override
  public String toString() {
      IncrementalChange change = $change;
      if (change != null) {
          return (String) change._access$dispatch("toString.()Ljava/lang/String;", new Object[] { this });
      }
      // Example: scheme "Basic" and realm "users" give Basic realm="users"; a null field prints as
      // the text null.
      return this.scheme + " realm=\"" + this.realm + "\"";
  }

  /**
   * Runs Object's own implementation of a method on the given instance for the hook, which cannot
   * call super itself. The method is chosen by the hash of the signature string s, and each case's
   * body names the super$ helper it calls; void methods yield null and primitive results are
   * boxed. An unmatched s raises InstantReloadException naming s, its hash and this class.
   */
  public static Object access$super(Challenge challenge, String s, Object... os) {
      try {
          Object o;
          switch (s.hashCode()) {
              case -2128160755:
                  o = challenge.super$toString();
                  break;
              case -1600833221:
                  challenge.super$wait(((Number) os[0]).longValue(), ((Number) os[1]).intValue());
                  o = null;
                  break;
              case -1554832987:
                  challenge.super$finalize();
                  o = null;
                  break;
              case -1166127280:
                  challenge.super$notify();
                  o = null;
                  break;
              case -1021472056:
                  challenge.super$wait(((Number) os[0]).longValue());
                  o = null;
                  break;
              case -712101345:
                  challenge.super$notifyAll();
                  o = null;
                  break;
              case 201261558:
                  o = challenge.super$getClass();
                  break;
              case 244142972:
                  challenge.super$wait();
                  o = null;
                  break;
              case 1403628309:
                  {
                      int hashCode = challenge.super$hashCode();
                      o = new Integer(hashCode);
                      break;
                  }
              case 1814730534:
                  {
                      boolean equals = challenge.super$equals(os[0]);
                      o = new Boolean(equals);
                      break;
                  }
              case 2025021518:
                  o = challenge.super$clone();
                  break;
              default:
                  throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                          s, Integer.valueOf(s.hashCode()), "com/squareup/okhttp/Challenge"));
          }
          return o;
      } catch (Throwable undeclared$) {
          // Rethrows the original throwable, checked or not, such as InterruptedException from
          // wait, without wrapping it.
          throw rethrow$(undeclared$);
      }
  }

  /**
   * Without a hook, just stores both fields. With one, os[0] is set to the array itself and the
   * hook's init$args may rewrite os[1] and os[2], so the arguments are read back before use; the
   * array it returns goes to init$1, then init$body takes the place of the field assignments.
   */
  private void init$0(String scheme, String realm) {
      IncrementalChange change = $change;
      if (change != null) {
          Object[] os = new Object[3];
          os[0] = os;
          os[1] = scheme;
          os[2] = realm;
          Object[] os1 = (Object[]) change._access$dispatch("init$args.([Ljava/lang/Object;Ljava/lang/String;Ljava/lang/String;)Ljava/lang/Object;",
                  os);
          scheme = (String) os[1];
          realm = (String) os[2];
          init$1(os1, null);
      }
      if (change != null) {
          change._access$dispatch("init$body.(Lcom/squareup/okhttp/Challenge;Ljava/lang/String;Ljava/lang/String;)V",
                  this, scheme, realm);
      } else {
          this.scheme = scheme;
          this.realm = realm;
      }
  }

  /**
   * The string in os[0] picks what to run: one case does nothing, the other runs init$0 with os[1]
   * and os[2] as scheme and realm; any other string raises InstantReloadException.
   */
  private void init$1(Object[] os, InstantReloadException e) {
      try {
          String s = (String) os[0];
          switch (s.hashCode()) {
              case -1968665286:
                  break;
              case -524809444:
                  init$0((String) os[1], (String) os[2]);
                  break;
              default:
                  throw new InstantReloadException(String.format("String switch could not find '%s' with hashcode %s in %s",
                          s, Integer.valueOf(s.hashCode()), "com/squareup/okhttp/Challenge"));
          }
      } catch (Throwable undeclared$) {
          throw rethrow$(undeclared$);
      }
  }

  /**
   * The generic cast is erased at runtime, so any Throwable escapes without a throws clause; the
   * RuntimeException return type only lets callers write throw rethrow$(...) so the compiler sees
   * the branch end.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T) thrown;
  }

  /**
   * Each super$ helper exposes one Object method to access$super, since super calls are only
   * possible from inside the class.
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
