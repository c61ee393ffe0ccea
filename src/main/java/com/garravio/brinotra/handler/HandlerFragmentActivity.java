/*
 * Abstract base for fragment-hosting activities that implement IHandler; each instance gets a
 * protected MyHandler built around itself when its fields are initialized.
 */
package com.garravio.brinotra.handler;

import com.garravio.brinotra.base.BaseFragmentActivity;
import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

public abstract class HandlerFragmentActivity extends BaseFragmentActivity implements IHandler{

    protected MyHandler<HandlerFragmentActivity> handler = new MyHandler<HandlerFragmentActivity>(HandlerFragmentActivity.this);
}
