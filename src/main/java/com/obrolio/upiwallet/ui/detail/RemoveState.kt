/*
 * Lists four states as a plain enum with no data or behavior.
 */
package com.obrolio.upiwallet.ui.detail

enum class RemoveState { LIVE, UNDO, PUT_BACK, NONE }
