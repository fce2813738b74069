/*
 * Lists this activity's public methods whose names start with "do" as options menu items, and runs
 * the chosen one by reflection with no arguments. onCreate caches getMethods() once; each item's
 * id and order are its array index plus 100, which onOptionsItemSelected subtracts to find the
 * method again.
 */
package com.evlanix.valtevo.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.lang.reflect.Method;

public class BaseTestActivity extends Activity
{

    protected static final String SHOW_AS_MENU_ITEM_METHOD_PREFIX = "do";
    protected Method[] methods;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        methods = this.getClass().getMethods();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (methods != null)
        {
            String name;
            for (int i = 0; i < methods.length; ++i)
            {
                name = methods[i].getName();
                // The array holds only public methods, inherited ones included, so the method at
                // index 7 gets id 107. A matching method that takes arguments fails to invoke, and
                // the error is caught.
                if (name.startsWith(SHOW_AS_MENU_ITEM_METHOD_PREFIX))
                    menu.add(0, i + 100, i + 100, methods[i].getName());
            }
        }
        return (true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // menu item ids are the method index offset by 100
        int id = item.getItemId() - 100;

        try
        {
            methods[id].invoke(this, (Object[]) null);
        }
        catch (java.lang.Throwable e)
        {

        }
        return (true);
    }
}
