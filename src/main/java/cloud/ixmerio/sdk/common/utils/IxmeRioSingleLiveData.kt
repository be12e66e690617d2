/*
 * Delivers each value set once: setValue emits the value and then clears it to null, and observe
 * skips nulls, so observers that attach later get no replay.
 */
package cloud.ixmerio.sdk.common.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class IxmeRioSingleLiveData<T> : MutableLiveData<T> {
    constructor() : this(null)
    constructor(value : T?) : super(value)


    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, Observer {
            it?.let {
                observer.onChanged(it)
            }
        })
    }

    override fun setValue(value: T?) {
        super.setValue(value)
        // Clearing happens only here; values passed to postValue are not cleared.
        super.setValue(null)
    }
    override fun postValue(value: T?) {
        super.postValue(value)
    }
}
