/*
 * Realm-stored object holding one nullable string, set through updateValue and read by no method
 * here.
 */
package synorio.mindcafe.ui.view.model

import io.realm.RealmObject

open class ValueRecord : RealmObject() {
    fun updateValue(newValue: String?) {
        this.value = newValue
    }

    private var value: String? = null
}
