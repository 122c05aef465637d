package com.bumptech.glide.d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;

import com.bumptech.glide.g_2;

import java.util.HashSet;

/**
 * Fragment that joins other n fragments into a parent-child set and passes its callbacks on to the
 * lifecycle held in b.
 */
public class n extends Fragment {

  // lifecycle that receives this fragment's start, stop and resume events
  private final com.bumptech.glide.d.a_2 b;
  private final l c = new a_2();
  // fragments that registered themselves with this one
  private final HashSet<n> d = new HashSet<>();
  // fragment this one registered itself with on attach
  private n e;
  private g_2 a;

  /**
   * With no argument, the fragment gets a new lifecycle of its own.
   */
  public n() {
    this(new com.bumptech.glide.d.a_2());
  }

  @SuppressLint("ValidFragment")
  public n(com.bumptech.glide.d.a_2 lifecycle) {
    this.b = lifecycle;
  }

  public void a(g_2 requestManager) {
    this.a = requestManager;
  }

  com.bumptech.glide.d.a_2 a() {
    return b;
  }

  public g_2 W() {
    return a;
  }

  public l X() {
    return c;
  }

  private void a(n child) {
    d.add(child);
  }

  private void b(n child) {
    d.remove(child);
  }

  @Override
  public void a(Activity activity) {
    super.a(activity);
    // Registers with the fragment k returns for the host, unless that fragment is this one.
    e = k.a().a(h().e());
    if (e != this) {
      e.a(this);
    }

  }

  @Override
  public void g_() {
    super.g_();
    // Clearing e after unregistering makes a second call a no-op.
    if (e != null) {
      e.b(this);
      e = null;
    }
  }

  @Override
  public void e_() {
    super.e_();
    b.a();
  }

  @Override
  public void d() {
    super.d();
    b.b();
  }

  @Override
  public void r() {
    super.r();
    b.c();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // Skipped until a request manager has been set.
    if (a != null) {
      a.a();
    }
  }

  private class a_2 implements l {
  }
}
