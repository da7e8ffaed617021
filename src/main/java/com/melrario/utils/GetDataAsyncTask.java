/*
 * Runs a data fetch as an Android AsyncTask and hands both phases to a DataTaskHandler.
 * doInBackground runs the handler's getDataInBackground on a worker thread, and onPostExecute
 * passes its result to finishGetData. The default handler forwards to the subclass's abstract
 * methods. A handler given to the constructor or the setter replaces that forwarding.
 */
package com.melrario.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Serve for support get_data background of asynctask.
 * @param <Params>  params of get_data background
 * @param <Result> return type of data
 */
public abstract class GetDataAsyncTask<Params,Result> extends AsyncTask<Params, Class<?>, Result> {

    /**
     * define this task is in which context.
     */
    Context context;
    public interface DataTaskHandler<Params,Result> {
        public Result getDataInBackground(Params ...params) ;
        public void finishGetData(Result result);
    }

    /**
     * Forwards to this instance's abstract methods. Once this field is replaced, the subclass's
     * implementations are no longer reached through the task.
     */
    public DataTaskHandler<Params,Result> dataTaskHandler =
            new DataTaskHandler<Params, Result>() {
        @Override
        public Result getDataInBackground(Params ...params) {
            return GetDataAsyncTask.this.getDataInBackground(params);
        }

        @Override
        public void finishGetData(Result result) {
            GetDataAsyncTask.this.finishGetData(result);
        }
    };

    public GetDataAsyncTask(){
    }

    public GetDataAsyncTask(DataTaskHandler<Params,Result> dataTaskHandler) {
        this.dataTaskHandler = dataTaskHandler;
    }

    public GetDataAsyncTask(Context context){
        this.context=context;
    }


    @Override
    public void onPreExecute() {}


    @Override
    public Result doInBackground(Params ...params) {
        // Reads the handler field when the worker thread starts, so the current handler is the one
        // used.
        return dataTaskHandler.getDataInBackground(params);
    }


    @Override
    public void onPostExecute(Result result) {
        // Receives exactly what doInBackground returned.
        dataTaskHandler.finishGetData(result);
    }


    /**
     * Both phases read this field, so a change made while the task runs can split them across two
     * handlers.
     */
    public void setDataTaskHandler(DataTaskHandler<Params, Result> dataTaskHandler) {
        this.dataTaskHandler = dataTaskHandler;
    }

    public  abstract Result getDataInBackground(Params ...params);

    public abstract void finishGetData(Result result);

    public abstract void doOnException(Throwable t);
}
