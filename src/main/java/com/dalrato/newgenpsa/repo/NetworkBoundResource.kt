/*
 * Merges a local LiveData and a network call into one MediatorLiveData of Resource values, all
 * wired up during construction. Sources are attached and detached on the main thread; only the
 * save runs on the disk executor.
 */
package com.dalrato.newgenpsa.repo

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.dalrato.newgenpsa.AppExecutors
import com.dalrato.newgenpsa.vo.Resource
import com.dalrato.newgenpsa.ws.ApiEmptyResponse
import com.dalrato.newgenpsa.ws.ApiErrorResponse
import com.dalrato.newgenpsa.ws.ApiResponse
import com.dalrato.newgenpsa.ws.ApiSuccessResponse

/**
 * Publishes the stored data as LOADING, asks shouldFetch, then makes the call. A success is
 * processed and saved on the diskIO executor, and the data is then loaded again and published as
 * SUCCESS; an empty answer publishes a fresh load as SUCCESS without saving; a failure runs
 * onFetchFailed and publishes the stored data as ERROR.
 */
abstract class NetworkBoundResource<ResultType, RequestType>
/**
 * loadFromDb is called from init while this superclass is built, so it must not use properties
 * that the subclass initializes.
 */
@MainThread constructor(private val appExecutors: AppExecutors) {

    private val result = MediatorLiveData<Resource<ResultType>>()

    init {
        result.value = Resource.loading(null)
        val dbSource = loadFromDb()
        // Only the first stored emission decides whether to fetch; removing the source at once
        // keeps that decision from running again.
        result.addSource(dbSource) { data ->
            result.removeSource(dbSource)
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource)
            } else {
                // Attaching the same source again makes later database changes publish as SUCCESS
                // too.
                result.addSource(dbSource) { newData -> setValue(Resource.success(newData)) }
            }
        }
    }

    @MainThread
    private fun setValue(newValue: Resource<ResultType>) {
        // Resource is a data class, so an emission equal to the current value, such as the same
        // data again as SUCCESS, is dropped.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        result.addSource(dbSource) { newData -> setValue(Resource.loading(newData)) }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            // Both sources are removed before branching, so the response is handled once and no
            // LOADING follows it.
            result.removeSource(dbSource)
            when (response) {
                is ApiSuccessResponse -> {
                    appExecutors.diskIO().execute {
                        saveCallResult(processResponse(response))
                        // addSource needs the main thread, so the reload hops back after the save.
                        appExecutors.mainThread().execute {
                            result.addSource(loadFromDb()) { newData -> setValue(Resource.success(newData)) }
                        }
                    }
                }
                is ApiEmptyResponse -> {
                    appExecutors.mainThread().execute {
                        result.addSource(loadFromDb()) { newData -> setValue(Resource.success(newData)) }
                    }
                }
                is ApiErrorResponse -> {
                    onFetchFailed()
                    // The error message stays attached to every later emission of dbSource.
                    result.addSource(dbSource) { newData -> setValue(Resource.error(response.errorMessage, newData)) }
                }
            }
        }
    }

    protected open fun onFetchFailed() {}

    fun asLiveData() = result as LiveData<Resource<ResultType>>

    @WorkerThread
    protected open fun processResponse(response: ApiSuccessResponse<RequestType>) = response.body

    @WorkerThread
    protected abstract fun saveCallResult(item: RequestType)

    @MainThread
    protected abstract fun shouldFetch(data: ResultType): Boolean

    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>
}
