package com.actions.bluetooth.ota.utils

/**
 * Class with no members.
 */
class EX {
}
