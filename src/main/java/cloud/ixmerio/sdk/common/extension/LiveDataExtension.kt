/*
 * Observes through a wrapper that drops null values, so the given observer only receives non-null
 * ones; the second overload passes a timeout on to IxmeRioStaticLiveData's own observe.
 */
package cloud.ixmerio.sdk.common.extension

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import cloud.ixmerio.sdk.common.utils.IxmeRioStaticLiveData

fun <T> LiveData<T>.observeForStatic(owner: LifecycleOwner, observer: Observer<in T>) {
    observe(owner, Observer { t: T ->
        if (t == null) return@Observer
        observer.onChanged(t)
    })
}

fun <T> IxmeRioStaticLiveData<T>.observeForStatic(owner: LifecycleOwner, timeout:Long, observer: Observer<in T>) {
    observe(owner, timeout, Observer { t: T ->
        if (t == null) return@Observer
        observer.onChanged(t)
    })
}
