/*
 * Room stores Direction and TxnStatus as their enum constant names and reads them back with
 * valueOf.
 */
package com.obrolio.upiwallet.data

import androidx.room.TypeConverter

class Converters {
    @TypeConverter fun fromDirection(d: Direction): String = d.name
    /**
     * valueOf throws if a stored string matches no constant.
     */
    @TypeConverter fun toDirection(s: String): Direction = Direction.valueOf(s)

    @TypeConverter fun fromStatus(s: TxnStatus): String = s.name
    @TypeConverter fun toStatus(s: String): TxnStatus = TxnStatus.valueOf(s)
}
