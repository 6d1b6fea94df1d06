// Stands in for the IM library's customer-service visitor info (io.rong.imlib.cs.model.CSCustomServiceInfo).
package io.rong.imlib.cs.model

import java.io.Serializable

class CSCustomServiceInfo : Serializable {
    var name: String? = null; private set
    var province: String? = null; private set
    var city: String? = null; private set
    var referrer: String? = null; private set

    class Builder {
        private val info = CSCustomServiceInfo()
        fun name(name: String?) = apply { info.name = name }
        fun province(province: String?) = apply { info.province = province }
        fun city(city: String?) = apply { info.city = city }
        fun referrer(referrer: String?) = apply { info.referrer = referrer }
        fun build() = info
    }
}
