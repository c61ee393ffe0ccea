/*
 * Support-library fragment base whose subclasses implement IHandler and share a MyHandler created
 * with the fragment itself.
 */
package com.garravio.brinotra.handler;

import android.support.v4.app.Fragment;

import com.garravio.brinotra.util.IHandler;
import com.garravio.brinotra.util.MyHandler;

public abstract class HandlerFragment extends Fragment implements IHandler{

    protected MyHandler<HandlerFragment> handler = new MyHandler<HandlerFragment>(HandlerFragment.this);
}
