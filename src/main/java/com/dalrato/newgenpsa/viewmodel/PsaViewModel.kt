/*
 * Forwards each screen request to PsaRepository without keeping any state of its own, returning
 * the repository's LiveData or passing the callback through.
 */
package com.dalrato.newgenpsa.viewmodel

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalrato.newgenpsa.repo.EventResponse
import com.dalrato.newgenpsa.repo.PsaRepository
import com.dalrato.newgenpsa.vo.PsaParameters
import com.dalrato.newgenpsa.vo.Resource
import com.dalrato.newgenpsa.vo.WebServiceResult
import javax.inject.Inject

/**
 * The screens' access to PsaRepository. psaParameters reads the stored values anew on every use.
 */
class PsaViewModel @Inject constructor(private val psaRepository: PsaRepository) : ViewModel() {

    val psaParameters: PsaParameters
        get() = psaRepository.getPsaParameters()

    /**
     * The phone, token and code go to the repository unchanged and in the same order.
     */
    fun registerPhoneNumber(phone: String, token: String, code: String): LiveData<Resource<PsaParameters>> =
        psaRepository.registerPhoneNumber(phone, token, code)

    fun unregister(token: String): LiveData<Resource<WebServiceResult>> = psaRepository.unregister(token)

    /**
     * No LiveData here: the answer arrives through eventResponse, and the return value is whatever
     * the repository returns.
     */
    fun changeArmedStateDirect(token: String, arm: String, armCode: String, eventResponse: EventResponse<WebServiceResult>) =
        psaRepository.changeArmedStateDirect(token, arm, armCode, eventResponse)

    fun updatePositionWithCache(token: String, location: Location): LiveData<Resource<WebServiceResult>> =
        psaRepository.updatePositionWithCache(token, location)

    /**
     * The location is passed on as given; this class does no checking on it.
     */
    fun sendPanic(token: String, location: Location): LiveData<Resource<WebServiceResult>> =
        psaRepository.sendPanic(token, location)

    /**
     * A null address is passed through unchanged.
     */
    fun saveBluetoothDeviceParams(bluetoothDeviceConnected: String?) =
        psaRepository.saveBluetoothDeviceParams(bluetoothDeviceConnected)
}
