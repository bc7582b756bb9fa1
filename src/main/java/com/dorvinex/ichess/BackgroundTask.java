/*
 * AsyncTask base that does no work itself: doInBackground throws AbstractMethodError, so each
 * subclass must override it.
 */
package com.dorvinex.ichess;

import android.os.AsyncTask;

import java.util.List;
import java.util.Map;

public class BackgroundTask extends AsyncTask<Object, Object, List<Map>>
{

	public BackgroundTask()
	{

	}




	@Override
	protected List<Map> doInBackground(Object ... params)
	{
		throw new AbstractMethodError();
	}


}
