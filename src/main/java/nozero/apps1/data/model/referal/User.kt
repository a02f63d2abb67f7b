/*
 * Minimal user with a name and an id, both null by default.
 */
package nozero.apps1.data.model.referal

data class User(

	val name: String? = null,

	val id: Int? = null
)
