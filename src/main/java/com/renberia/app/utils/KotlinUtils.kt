/*
 * Declares KotlinUtils as an empty class with no members.
 */
package com.renberia.app.utils

class KotlinUtils
