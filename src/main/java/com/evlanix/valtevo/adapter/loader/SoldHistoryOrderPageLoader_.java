/*
 * Subclass that holds a Context and is created through getInstance_. Both the constructor and
 * rebind store the context and then run init_, which is empty.
 */
package com.evlanix.valtevo.adapter.loader;

import android.content.Context;

public final class SoldHistoryOrderPageLoader_
    extends SoldHistoryOrderPageLoader
{

    private Context context_;

    private SoldHistoryOrderPageLoader_(Context context) {
        context_ = context;
        init_();
    }

    public static SoldHistoryOrderPageLoader_ getInstance_(Context context) {
        return new SoldHistoryOrderPageLoader_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
