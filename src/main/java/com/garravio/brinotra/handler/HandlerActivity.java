/*
 * Abstract activity base that gives every subclass a MyHandler built with that activity instance,
 * alongside its IHandler implementation.
 */
package com.garravio.brinotra.handler;

import com.garravio.brinotra.base.BaseActivity;
import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

public abstract class HandlerActivity extends BaseActivity implements IHandler{

    protected MyHandler<HandlerActivity> handler = new MyHandler<HandlerActivity>(HandlerActivity.this);
}
