/*
 * Stores and reads the data of a condominium gate app in one local SQLite database: people, access
 * events, deliveries, staff time punches, and configuration such as settings, blocks, units,
 * parking loans and admin profiles. Android's SQLiteOpenHelper calls onCreate for a new file and
 * onUpgrade when the stored version is lower than the one declared here. Both paths end by calling
 * createConfigTables and then seedPilot, so the configuration tables and default settings exist
 * either way. Each public method opens the readable or writable database and converts between
 * model objects and ContentValues or Cursor rows. Block rename and generation run in transactions
 * so that linked rows change together.
 */
package br.com.calvonex

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.UUID

/**
 * The version passed to SQLiteOpenHelper is compared with the version stored in the file; when the
 * stored one is lower, onUpgrade runs once on the next open.
 */
class CondoDatabase(context: Context) : SQLiteOpenHelper(context, "calvonex.db", null, 17) {
    /**
     * Runs only when the database file has no schema yet and builds the full current column set
     * directly, so new installs never depend on the ALTER steps in onUpgrade.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // One table holds every kind of person; the category text tells them apart (residentsFor
        // filters on "Morador") and active defaults to 1.
        db.execSQL("""
            CREATE TABLE people (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                name TEXT NOT NULL,
                category TEXT NOT NULL,
                document TEXT,
                phone TEXT,
                email TEXT,
                apartment TEXT,
                company TEXT,
                birth_date TEXT,
                notes TEXT,
                photo_path TEXT,
                document_photo_path TEXT,
                vehicle_plate TEXT,
                vehicle_plate2 TEXT,
                vehicle_model TEXT,
                vehicle_color TEXT,
                employee_pin TEXT,
                active INTEGER NOT NULL DEFAULT 1,
                block TEXT DEFAULT '',
                resident_type TEXT DEFAULT '',
                stay_start TEXT DEFAULT '',
                stay_end TEXT DEFAULT ''
            )
        """.trimIndent())

        // Name, apartment and category are copied into each event rather than joined from people,
        // so deletePerson or later edits leave the logged values as they were.
        db.execSQL("""
            CREATE TABLE access_events (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                person_id INTEGER NOT NULL,
                person_name TEXT NOT NULL,
                apartment TEXT,
                category TEXT NOT NULL,
                event_type TEXT NOT NULL,
                authorized_by TEXT,
                timestamp INTEGER NOT NULL,
                block TEXT DEFAULT '',
                relationship TEXT DEFAULT '',
                relationship_other TEXT DEFAULT '',
                authorization_method TEXT DEFAULT '',
                authorization_other TEXT DEFAULT '',
                registered_by TEXT DEFAULT '',
                vehicle_plate TEXT DEFAULT '',
                vehicle_plate_photo TEXT DEFAULT '',
                service_detail TEXT DEFAULT ''
            )
        """.trimIndent())

        // handed_at and notified_at default to 0; markDeliveryDelivered and markDeliveryNotified
        // later overwrite them with the current time in milliseconds.
        db.execSQL("""
            CREATE TABLE deliveries (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                apartment TEXT NOT NULL,
                courier_name TEXT,
                company TEXT NOT NULL,
                other_company TEXT,
                received_by_type TEXT,
                received_by_name TEXT,
                package_photo_path TEXT,
                status TEXT NOT NULL,
                timestamp INTEGER NOT NULL,
                handed_to_name TEXT,
                handed_at INTEGER NOT NULL DEFAULT 0,
                block TEXT DEFAULT '',
                recipient_name TEXT DEFAULT '',
                tracking_code TEXT DEFAULT '',
                notified_at INTEGER NOT NULL DEFAULT 0,
                notified_by TEXT DEFAULT '',
                pickup_location TEXT DEFAULT '',
                pickup_instructions TEXT DEFAULT ''
            )
        """.trimIndent())

        // One row per clock event for a person; lastTimePunch reads the newest row by timestamp.
        db.execSQL("""
            CREATE TABLE time_punches (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                person_id INTEGER NOT NULL,
                person_name TEXT NOT NULL,
                event_type TEXT NOT NULL,
                timestamp INTEGER NOT NULL
            )
        """.trimIndent())
        // createConfigTables must run before seedPilot, which reads and writes condo_settings.
        createConfigTables(db)
        seedPilot(db)
    }

    /**
     * Every statement uses IF NOT EXISTS, so this can be called repeatedly from onCreate,
     * onUpgrade, setting and setSetting. blocks.name is UNIQUE, which generateBlock's
     * CONFLICT_REPLACE depends on; units and parking_loans refer to blocks only by name text, not
     * by id.
     */
    private fun createConfigTables(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS condo_settings (key TEXT PRIMARY KEY, value TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS blocks (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE, floors INTEGER NOT NULL DEFAULT 0, units_per_floor INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE IF NOT EXISTS units (id INTEGER PRIMARY KEY AUTOINCREMENT, block TEXT NOT NULL, apartment TEXT NOT NULL, parking_spaces INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE IF NOT EXISTS parking_loans (id INTEGER PRIMARY KEY AUTOINCREMENT, from_block TEXT, from_apartment TEXT, to_block TEXT, to_apartment TEXT, notes TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS admin_profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, role TEXT NOT NULL, phone TEXT, email TEXT, pin TEXT DEFAULT '', active INTEGER NOT NULL DEFAULT 1, photo_path TEXT DEFAULT '')")
    }

    /**
     * CONFLICT_REPLACE on the primary key makes this an upsert: writing an existing key replaces
     * its value instead of failing.
     */
    private fun putSetting(db: SQLiteDatabase, k: String, v: String) {
        db.insertWithOnConflict("condo_settings", null, ContentValues().apply { put("key", k); put("value", v) }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Returns "" both when the key is absent and when its value is NULL; `use` closes the cursor
     * either way.
     */
    private fun localSetting(db: SQLiteDatabase, k: String): String = db.rawQuery("SELECT value FROM condo_settings WHERE key=?", arrayOf(k)).use { c -> if (c.moveToFirst()) c.getString(0) ?: "" else "" }

    /**
     * Each default is written only when the current value is blank, so the upgrade path keeps
     * values the user has set, while a value saved as "" is replaced by its default on the next
     * upgrade. installation_id is built from the first 8 characters of a random UUID, uppercased;
     * a UUID starting "3f2a9c1e-" gives "BH-3F2A9C1E", and it stays fixed once written.
     * pickup_locations holds a JSON array of name/instructions objects, and pickup_default names
     * its single seeded entry.
     */
    private fun seedPilot(db: SQLiteDatabase) {
        if (localSetting(db, "condo_name").isBlank()) putSetting(db, "condo_name", "")
        if (localSetting(db, "configured").isBlank()) putSetting(db, "configured", "0")
        if (localSetting(db, "admin_pin").isBlank()) putSetting(db, "admin_pin", "2468")
        if (localSetting(db, "installation_id").isBlank()) putSetting(db, "installation_id", "BH-${UUID.randomUUID().toString().substring(0,8).uppercase()}")
        if (localSetting(db, "condo_phone").isBlank()) putSetting(db, "condo_phone", "")
        if (localSetting(db, "condo_email").isBlank()) putSetting(db, "condo_email", "")
        if (localSetting(db, "pickup_locations").isBlank()) putSetting(db, "pickup_locations", "[{\"name\":\"Portaria\",\"instructions\":\"\"}]")
        if (localSetting(db, "pickup_default").isBlank()) putSetting(db, "pickup_default", "Portaria")
    }

    // Migration steps may fail when the column or table already exists; such errors are ignored.
    private fun execSafely(db: SQLiteDatabase, sql: String) { try { db.execSQL(sql) } catch (_: Exception) {} }

    /**
     * Both version numbers are ignored: every step is replayed on each upgrade and fails
     * harmlessly once applied, so a file from any older version ends with the current columns.
     * ALTER-added text columns default to '', while onCreate leaves several of them NULL;
     * columnText turns both into "".
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        execSafely(db, "ALTER TABLE people ADD COLUMN email TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN birth_date TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN photo_path TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN document_photo_path TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN vehicle_plate TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN vehicle_plate2 TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN vehicle_model TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN vehicle_color TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN employee_pin TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN active INTEGER NOT NULL DEFAULT 1")
        execSafely(db, "ALTER TABLE people ADD COLUMN block TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN resident_type TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN stay_start TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE people ADD COLUMN stay_end TEXT DEFAULT ''")
        // This CREATE carries only the early column set, and the ALTERs that follow add the rest,
        // so it must come before them.
        execSafely(db, "CREATE TABLE IF NOT EXISTS deliveries (id INTEGER PRIMARY KEY AUTOINCREMENT, apartment TEXT NOT NULL, courier_name TEXT, company TEXT NOT NULL, other_company TEXT, received_by_type TEXT, received_by_name TEXT, package_photo_path TEXT, status TEXT NOT NULL, timestamp INTEGER NOT NULL, handed_to_name TEXT, handed_at INTEGER NOT NULL DEFAULT 0)")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN handed_to_name TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN handed_at INTEGER NOT NULL DEFAULT 0")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN block TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN recipient_name TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN tracking_code TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN notified_at INTEGER NOT NULL DEFAULT 0")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN notified_by TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN pickup_location TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE deliveries ADD COLUMN pickup_instructions TEXT DEFAULT ''")
        // Created with its full column set, so time_punches needs no ALTER steps.
        execSafely(db, "CREATE TABLE IF NOT EXISTS time_punches (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER NOT NULL, person_name TEXT NOT NULL, event_type TEXT NOT NULL, timestamp INTEGER NOT NULL)")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN block TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN relationship TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN relationship_other TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN authorization_method TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN authorization_other TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN registered_by TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN vehicle_plate TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN vehicle_plate_photo TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE access_events ADD COLUMN service_detail TEXT DEFAULT ''")
        // The blocks and admin_profiles tables must exist before the ALTERs below; on tables this
        // call has just created, those ALTERs fail as duplicates and are ignored.
        createConfigTables(db)
        execSafely(db, "ALTER TABLE blocks ADD COLUMN floors INTEGER NOT NULL DEFAULT 0")
        execSafely(db, "ALTER TABLE blocks ADD COLUMN units_per_floor INTEGER NOT NULL DEFAULT 0")
        execSafely(db, "ALTER TABLE admin_profiles ADD COLUMN pin TEXT DEFAULT ''")
        execSafely(db, "ALTER TABLE admin_profiles ADD COLUMN active INTEGER NOT NULL DEFAULT 1")
        execSafely(db, "ALTER TABLE admin_profiles ADD COLUMN photo_path TEXT DEFAULT ''")
        // Seeding runs last, after condo_settings is guaranteed to exist.
        seedPilot(db)
    }

    /**
     * Falls back to "2468" only when the row is missing or NULL; a stored "" is returned as "",
     * unlike setting(), which treats blank as missing. It does not call createConfigTables, so it
     * relies on onCreate or onUpgrade having made the table.
     */
    fun adminPin(): String = readableDatabase.rawQuery("SELECT value FROM condo_settings WHERE key='admin_pin'", null).use { c -> if (c.moveToFirst()) c.getString(0) ?: "2468" else "2468" }
    /**
     * Upserts the PIN exactly as given; no format or length check happens here.
     */
    fun setAdminPin(pin: String) { putSetting(writableDatabase, "admin_pin", pin) }

    /**
     * Covers every people column except id, so the same ContentValues serves both insert and
     * update; active is stored as 1 or 0.
     */
    private fun values(p: Person) = ContentValues().apply {
        put("name", p.name)
        put("category", p.category)
        put("document", p.document)
        put("phone", p.phone)
        put("email", p.email)
        put("apartment", p.apartment)
        put("company", p.company)
        put("birth_date", p.birthDate)
        put("notes", p.notes)
        put("photo_path", p.photoPath)
        put("document_photo_path", p.documentPhotoPath)
        put("vehicle_plate", p.vehiclePlate)
        put("vehicle_plate2", p.vehiclePlate2)
        put("vehicle_model", p.vehicleModel)
        put("vehicle_color", p.vehicleColor)
        put("employee_pin", p.employeePin)
        put("active", if (p.active) 1 else 0)
        put("block", p.block)
        put("resident_type", p.residentType)
        put("stay_start", p.stayStart)
        put("stay_end", p.stayEnd)
    }

    /**
     * An id of 0 marks a new person; insert returns the new row id, or -1 if the insert fails.
     * Otherwise the row with that id is updated and p.id is returned even if no row matched.
     */
    fun savePerson(p: Person): Long {
        return if (p.id == 0L) writableDatabase.insert("people", null, values(p))
        else { writableDatabase.update("people", values(p), "id=?", arrayOf(p.id.toString())); p.id }
    }

    /**
     * Removes only the people row; access_events and time_punches rows holding this person_id
     * remain.
     */
    fun deletePerson(id: Long) { writableDatabase.delete("people", "id=?", arrayOf(id.toString())) }

    /**
     * Optional filters are joined with AND. For category "Morador", onlyActive true and query
     * "10", the SQL becomes "WHERE category=? AND active=1 AND (name LIKE ? ...)" with args
     * ["Morador", then "%10%" seven times]. The query is matched as a substring, and any % or _ it
     * contains acts as a LIKE wildcard. Results are sorted by name without regard to case.
     */
    fun people(category: String? = null, query: String = "", onlyActive: Boolean = false): List<Person> {
        val where = mutableListOf<String>()
        val args = mutableListOf<String>()
        if (category != null) { where += "category=?"; args += category }
        if (onlyActive) where += "active=1"
        if (query.isNotBlank()) {
            where += "(name LIKE ? OR document LIKE ? OR apartment LIKE ? OR email LIKE ? OR vehicle_plate LIKE ? OR vehicle_plate2 LIKE ? OR company LIKE ?)"
            // The number of copies must equal the number of LIKE placeholders in the clause above,
            // because arguments bind by position.
            repeat(7) { args += "%$query%" }
        }
        val sql = "SELECT * FROM people" + (if (where.isNotEmpty()) " WHERE " + where.joinToString(" AND ") else "") + " ORDER BY name COLLATE NOCASE"
        return readableDatabase.rawQuery(sql, args.toTypedArray()).use { c -> buildList { while (c.moveToNext()) add(c.toPerson()) } }
    }

    /**
     * Loads all active "Morador" people and filters them in memory. The apartment must match
     * ignoring case, and a person with a blank block matches any block, so a resident at apartment
     * "101" with no block appears for both ("A","101") and ("B","101").
     */
    fun residentsFor(block: String, apartment: String): List<Person> = people("Morador", onlyActive = true).filter { it.apartment.equals(apartment, true) && (it.block.isBlank() || it.block.equals(block, true)) }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, which is
     * why later columns are read inside try/catch; a NULL value becomes "".
     */
    private fun Cursor.columnText(n:String) = getString(getColumnIndexOrThrow(n)) ?: ""
    /**
     * The arguments are positional and must follow the Person constructor order. active is true
     * only when the stored value is exactly 1, and the last three columns fall back to "" if they
     * cannot be read.
     */
    private fun Cursor.toPerson() = Person(getLong(getColumnIndexOrThrow("id")),columnText("name"),columnText("category"),columnText("document"),columnText("phone"),columnText("email"),columnText("apartment"),columnText("company"),columnText("birth_date"),columnText("notes"),columnText("photo_path"),columnText("document_photo_path"),columnText("vehicle_plate"),columnText("vehicle_plate2"),columnText("vehicle_model"),columnText("vehicle_color"),columnText("employee_pin"),getInt(getColumnIndexOrThrow("active"))==1,columnText("block"),try{columnText("resident_type")}catch(_:Exception){""},try{columnText("stay_start")}catch(_:Exception){""},try{columnText("stay_end")}catch(_:Exception){""})

    /**
     * e.id is not written; AUTOINCREMENT assigns the row id, and the result of insert is
     * discarded.
     */
    fun addAccess(e: AccessEvent) {
        val v = ContentValues().apply {
            put("person_id", e.personId)
            put("person_name", e.personName)
            put("apartment", e.apartment)
            put("category", e.category)
            put("event_type", e.eventType)
            put("authorized_by", e.authorizedBy)
            put("timestamp", e.timestamp)
            put("block", e.block)
            put("relationship", e.relationship)
            put("relationship_other", e.relationshipOther)
            put("authorization_method", e.authorizationMethod)
            put("authorization_other", e.authorizationOther)
            put("registered_by", e.registeredBy)
            put("vehicle_plate", e.vehiclePlate)
            put("vehicle_plate_photo", e.vehiclePlatePhoto)
            put("service_detail", e.serviceDetail)
        }
        writableDatabase.insert("access_events", null, v)
    }

    /**
     * Returns events newest first; the order of events with equal timestamps is left to SQLite.
     * Columns added later in onUpgrade are guarded and fall back to "".
     */
    fun accessEvents(): List<AccessEvent> {
        val out = mutableListOf<AccessEvent>()
        readableDatabase.rawQuery("SELECT * FROM access_events ORDER BY timestamp DESC", null).use { c ->
            while (c.moveToNext()) out += AccessEvent(
                c.getLong(c.getColumnIndexOrThrow("id")),
                c.getLong(c.getColumnIndexOrThrow("person_id")),
                c.columnText("person_name"),
                c.columnText("apartment"),
                c.columnText("category"),
                c.columnText("event_type"),
                c.columnText("authorized_by"),
                c.getLong(c.getColumnIndexOrThrow("timestamp")),
                c.columnText("block"),
                c.columnText("relationship"),
                c.columnText("relationship_other"),
                try { c.columnText("authorization_method") } catch(_: Exception) { "" },
                try { c.columnText("authorization_other") } catch(_: Exception) { "" },
                try { c.columnText("registered_by") } catch(_: Exception) { "" },
                try { c.columnText("vehicle_plate") } catch(_: Exception) { "" },
                try { c.columnText("vehicle_plate_photo") } catch(_: Exception) { "" },
                try { c.columnText("service_detail") } catch(_: Exception) { "" },
            )
        }
        return out
    }

    /**
     * Because accessEvents is newest first, the first event seen for each person_id is that
     * person's latest, and later ones are skipped. The method counts people whose latest event is
     * "ENTRADA": events [SAIDA at 10:00, ENTRADA at 09:00] for one person count 0. The whole table
     * is loaded on every call.
     */
    fun insideCount(): Int {
        val latest = mutableMapOf<Long, AccessEvent>()
        accessEvents().forEach { if (it.personId !in latest) latest[it.personId] = it }
        return latest.values.count { it.eventType == "ENTRADA" }
    }

    /**
     * Writes every Delivery field except id, including status and the handed/notified values
     * exactly as passed.
     */
    fun addDelivery(d: Delivery) {
        val v = ContentValues().apply {
            put("apartment", d.apartment); put("courier_name", d.courierName); put("company", d.company); put("other_company", d.otherCompany)
            put("received_by_type", d.receivedByType); put("received_by_name", d.receivedByName); put("package_photo_path", d.packagePhotoPath)
            put("status", d.status); put("timestamp", d.timestamp); put("handed_to_name", d.handedToName); put("handed_at", d.handedAt); put("block", d.block); put("recipient_name", d.recipientName); put("tracking_code", d.trackingCode); put("notified_at", d.notifiedAt); put("notified_by", d.notifiedBy); put("pickup_location", d.pickupLocation); put("pickup_instructions", d.pickupInstructions)
        }
        writableDatabase.insert("deliveries", null, v)
    }

    /**
     * Newest first by arrival timestamp. Columns from block onward fall back to "" or 0L if they
     * cannot be read; handed_at is read without a guard.
     */
    fun deliveries(): List<Delivery> {
        val out = mutableListOf<Delivery>()
        readableDatabase.rawQuery("SELECT * FROM deliveries ORDER BY timestamp DESC", null).use { c ->
            while (c.moveToNext()) out += Delivery(
                c.getLong(c.getColumnIndexOrThrow("id")), c.columnText("apartment"), c.columnText("courier_name"), c.columnText("company"), c.columnText("other_company"),
                c.columnText("received_by_type"), c.columnText("received_by_name"), c.columnText("package_photo_path"), c.columnText("status"), c.getLong(c.getColumnIndexOrThrow("timestamp")), c.columnText("handed_to_name"), c.getLong(c.getColumnIndexOrThrow("handed_at")), try{c.columnText("block")}catch(_:Exception){""}, try{c.columnText("recipient_name")}catch(_:Exception){""}, try{c.columnText("tracking_code")}catch(_:Exception){""}, try{c.getLong(c.getColumnIndexOrThrow("notified_at"))}catch(_:Exception){0L}, try{c.columnText("notified_by")}catch(_:Exception){""}, try{c.columnText("pickup_location")}catch(_:Exception){""}, try{c.columnText("pickup_instructions")}catch(_:Exception){""}
            )
        }
        return out
    }

    /**
     * Sets status to "ENTREGUE" and stamps the recipient and the current time without checking the
     * previous status, so a second call overwrites the first handover.
     */
    fun markDeliveryDelivered(id: Long, who: String) {
        writableDatabase.update("deliveries", ContentValues().apply { put("status", "ENTREGUE"); put("handed_to_name", who); put("handed_at", System.currentTimeMillis()) }, "id=?", arrayOf(id.toString()))
    }

    /**
     * Records only when and by whom the delivery was notified; status is not changed.
     */
    fun markDeliveryNotified(id: Long, by: String) { writableDatabase.update("deliveries", ContentValues().apply { put("notified_at", System.currentTimeMillis()); put("notified_by", by) }, "id=?", arrayOf(id.toString())) }

    /**
     * Inserts the punch with an AUTOINCREMENT id; t.id is not written.
     */
    fun addTimePunch(t: TimePunch) { writableDatabase.insert("time_punches", null, ContentValues().apply { put("person_id", t.personId); put("person_name", t.personName); put("event_type", t.eventType); put("timestamp", t.timestamp) }) }

    /**
     * With personId null, args is null and rawQuery runs with no bound parameters; otherwise one
     * person's punches are returned, newest first.
     */
    fun timePunches(personId: Long? = null): List<TimePunch> {
        val out = mutableListOf<TimePunch>()
        val sql = if (personId == null) "SELECT * FROM time_punches ORDER BY timestamp DESC" else "SELECT * FROM time_punches WHERE person_id=? ORDER BY timestamp DESC"
        val args = personId?.let { arrayOf(it.toString()) }
        readableDatabase.rawQuery(sql, args).use { c -> while (c.moveToNext()) out += TimePunch(c.getLong(c.getColumnIndexOrThrow("id")), c.getLong(c.getColumnIndexOrThrow("person_id")), c.columnText("person_name"), c.columnText("event_type"), c.getLong(c.getColumnIndexOrThrow("timestamp"))) }
        return out
    }

    /**
     * Loads all of the person's punches and keeps the newest; returns null when there are none.
     */
    fun lastTimePunch(personId: Long): TimePunch? = timePunches(personId).firstOrNull()


    /**
     * Makes sure the config tables exist before reading. A missing key and a blank value both
     * yield default, so setting("pickup_default", "X") returns "X" when the stored value is "".
     */
    fun setting(key:String, default:String="") = readableDatabase.let{ createConfigTables(it); localSetting(readableDatabase, key).ifBlank{default} }
    /**
     * Makes sure the config tables exist, then upserts the value through putSetting.
     */
    fun setSetting(key:String,value:String){ writableDatabase.also{createConfigTables(it)}; putSetting(writableDatabase, key, value) }
    /**
     * Indexes 0 to 3 follow the SELECT column order; names sort with SQLite's default binary
     * collation, so case matters.
     */
    fun blocks(): List<BlockConfig> { val out=mutableListOf<BlockConfig>(); readableDatabase.rawQuery("SELECT id,name,floors,units_per_floor FROM blocks ORDER BY name",null).use{c-> while(c.moveToNext()) out+=BlockConfig(c.getLong(0),c.getString(1),c.getInt(2),c.getInt(3))}; return out }
    /**
     * Returns silently on a blank name or when floors or units per floor is zero or less. Inside
     * one transaction it upserts the block by its trimmed name, then deletes and rebuilds all its
     * units, so regenerating a block does not duplicate units. REPLACE on the UNIQUE name removes
     * the old block row and inserts a new one with a new id.
     */
    fun generateBlock(name:String, floors:Int, unitsPerFloor:Int, parkingSpaces:Int) { if(name.isBlank() || floors<=0 || unitsPerFloor<=0) return; writableDatabase.beginTransaction(); try{
        writableDatabase.insertWithOnConflict("blocks",null,ContentValues().apply{put("name",name.trim());put("floors",floors);put("units_per_floor",unitsPerFloor)},SQLiteDatabase.CONFLICT_REPLACE)
        writableDatabase.delete("units","block=?",arrayOf(name.trim()))
        // The apartment is the floor followed by the unit padded to two digits: floor 3, unit 7
        // gives "307", and floor 12, unit 4 gives "1204". Every unit gets the same parkingSpaces.
        for(f in 1..floors) for(u in 1..unitsPerFloor){ val apt = f.toString() + u.toString().padStart(2,'0'); writableDatabase.insert("units",null,ContentValues().apply{put("block",name.trim());put("apartment",apt);put("parking_spaces",parkingSpaces)}) }
        // endTransaction commits only if this line was reached; an exception skips it and the
        // whole generation rolls back.
        writableDatabase.setTransactionSuccessful()
    } finally { writableDatabase.endTransaction() } }
    /**
     * Apartments are TEXT, so they sort as strings, for example "1001" before "201". The block
     * filter is an exact, case-sensitive match.
     */
    fun units(block:String?=null): List<UnitConfig> { val out=mutableListOf<UnitConfig>(); val sql=if(block==null)"SELECT id,block,apartment,parking_spaces FROM units ORDER BY block,apartment" else "SELECT id,block,apartment,parking_spaces FROM units WHERE block=? ORDER BY apartment"; val args=block?.let{arrayOf(it)}; readableDatabase.rawQuery(sql,args).use{c-> while(c.moveToNext()) out+=UnitConfig(c.getLong(0),c.getString(1),c.getString(2),c.getInt(3))}; return out }
    /**
     * The new name is trimmed and uppercased. The method returns false for a blank name, an
     * unknown id, or a name another block already uses ignoring case. If the name differs only in
     * case, it returns true without writing anything. Otherwise one transaction renames the block
     * and every row referring to the old name by exact match in units, people, deliveries,
     * access_events and both parking_loans columns. Any exception rolls everything back and
     * returns false.
     */
    fun renameBlock(id:Long,newName:String):Boolean{ val clean=newName.trim().uppercase(); if(clean.isBlank()) return false; val current=blocks().firstOrNull{it.id==id}?:return false; if(current.name.equals(clean,true)) return true; if(blocks().any{it.id!=id && it.name.equals(clean,true)}) return false; writableDatabase.beginTransaction(); try{ writableDatabase.update("blocks",ContentValues().apply{put("name",clean)},"id=?",arrayOf(id.toString())); writableDatabase.update("units",ContentValues().apply{put("block",clean)},"block=?",arrayOf(current.name)); writableDatabase.update("people",ContentValues().apply{put("block",clean)},"block=?",arrayOf(current.name)); writableDatabase.update("deliveries",ContentValues().apply{put("block",clean)},"block=?",arrayOf(current.name)); writableDatabase.update("access_events",ContentValues().apply{put("block",clean)},"block=?",arrayOf(current.name)); writableDatabase.update("parking_loans",ContentValues().apply{put("from_block",clean)},"from_block=?",arrayOf(current.name)); writableDatabase.update("parking_loans",ContentValues().apply{put("to_block",clean)},"to_block=?",arrayOf(current.name)); writableDatabase.setTransactionSuccessful(); return true }catch(_:Exception){return false} finally{writableDatabase.endTransaction()} }
    /**
     * Deletes the block's units and then the block in one transaction; returns false for an
     * unknown id or on any exception. Rows in other tables that name the block are left as they
     * are.
     */
    fun deleteBlock(id:Long):Boolean{ val current=blocks().firstOrNull{it.id==id}?:return false; writableDatabase.beginTransaction(); try{ writableDatabase.delete("units","block=?",arrayOf(current.name)); writableDatabase.delete("blocks","id=?",arrayOf(id.toString())); writableDatabase.setTransactionSuccessful(); return true }catch(_:Exception){return false} finally{writableDatabase.endTransaction()} }
    /**
     * Newest loans first by id; NULL columns become "".
     */
    fun parkingLoans(): List<ParkingLoan> { val out=mutableListOf<ParkingLoan>(); readableDatabase.rawQuery("SELECT id,from_block,from_apartment,to_block,to_apartment,notes FROM parking_loans ORDER BY id DESC",null).use{c-> while(c.moveToNext()) out+=ParkingLoan(c.getLong(0),c.getString(1)?:"",c.getString(2)?:"",c.getString(3)?:"",c.getString(4)?:"",c.getString(5)?:"")}; return out }
    /**
     * p.id is not written; the row gets a new AUTOINCREMENT id.
     */
    fun addParkingLoan(p:ParkingLoan){ writableDatabase.insert("parking_loans",null,ContentValues().apply{put("from_block",p.fromBlock);put("from_apartment",p.fromApartment);put("to_block",p.toBlock);put("to_apartment",p.toApartment);put("notes",p.notes)}) }
    /**
     * Sorted by role and then name; activeOnly adds "active=1". name and role are read without a
     * null fallback because both columns are NOT NULL, and photo_path is guarded for tables that
     * lack the column.
     */
    fun admins(activeOnly:Boolean=false): List<AdminProfile>{val out=mutableListOf<AdminProfile>(); val sql="SELECT id,name,role,phone,email,pin,active,photo_path FROM admin_profiles"+(if(activeOnly)" WHERE active=1" else "")+" ORDER BY role,name"; readableDatabase.rawQuery(sql,null).use{c-> while(c.moveToNext()) out+=AdminProfile(c.getLong(0),c.getString(1),c.getString(2),c.getString(3)?:"",c.getString(4)?:"",c.getString(5)?:"",c.getInt(6)==1,try{c.getString(7)?:""}catch(_:Exception){""})}; return out}
    /**
     * An id of 0 inserts a new profile; any other id updates the matching row, and nothing is
     * returned in either case.
     */
    fun saveAdmin(a:AdminProfile){ val v=ContentValues().apply{put("name",a.name);put("role",a.role);put("phone",a.phone);put("email",a.email);put("pin",a.pin);put("active",if(a.active)1 else 0);put("photo_path",a.photoPath)}; if(a.id==0L) writableDatabase.insert("admin_profiles",null,v) else writableDatabase.update("admin_profiles",v,"id=?",arrayOf(a.id.toString())) }
    /**
     * Delegates to saveAdmin, so a profile with a non-zero id is updated rather than added.
     */
    fun addAdmin(a:AdminProfile) = saveAdmin(a)
}
