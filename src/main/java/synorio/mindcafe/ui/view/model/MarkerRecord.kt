/*
 * Realm-stored object wrapping one nullable string, with a matching reader and writer.
 */
package synorio.mindcafe.ui.view.model

import io.realm.RealmObject

open class MarkerRecord : RealmObject() {
    fun readValue(): String? {
        return value
    }

    fun updateValue(newValue: String?) {
        this.value = newValue
    }

    private var value: String? = null
}
