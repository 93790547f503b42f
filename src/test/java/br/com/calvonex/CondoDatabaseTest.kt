/*
 * Writes a version-16 calvonex.db by hand, with three old tables and one row each in people and
 * deliveries. CondoDatabase then opens it and has to upgrade it. The assertions check that the old
 * rows survive with defaults for the newer columns, and that newer columns, settings and tables
 * work on the upgraded file.
 */
package br.com.calvonex

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CondoDatabaseTest {
    @Test fun aVersion16DatabaseKeepsItsRowsAndGainsTheNewerColumns() {
        // Placed at the app's database path, so that appDatabase() finds this existing file
        // instead of creating a new one.
        val file = ApplicationProvider.getApplicationContext<android.content.Context>().getDatabasePath("calvonex.db")
        // The database directory may not exist yet, and opening a database file needs it.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            old.execSQL("CREATE TABLE people (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, category TEXT NOT NULL, document TEXT, phone TEXT, apartment TEXT, company TEXT, notes TEXT)")
            old.execSQL("CREATE TABLE access_events (id INTEGER PRIMARY KEY AUTOINCREMENT, person_id INTEGER NOT NULL, person_name TEXT NOT NULL, apartment TEXT, category TEXT NOT NULL, event_type TEXT NOT NULL, authorized_by TEXT, timestamp INTEGER NOT NULL)")
            old.execSQL("CREATE TABLE deliveries (id INTEGER PRIMARY KEY AUTOINCREMENT, apartment TEXT NOT NULL, courier_name TEXT, company TEXT NOT NULL, other_company TEXT, received_by_type TEXT, received_by_name TEXT, package_photo_path TEXT, status TEXT NOT NULL, timestamp INTEGER NOT NULL)")
            old.execSQL("INSERT INTO people (name, category, apartment) VALUES ('Ana', 'Morador', '101')")
            old.execSQL("INSERT INTO deliveries (apartment, company, status, timestamp) VALUES ('101', 'CORREIOS', 'AGUARDANDO', 5)")
            // Setting user_version to 16 makes the next open run the upgrade from 16.
            old.version = 16
        }
        val database = appDatabase()
        val ana = database.people().single()
        // The old row reads back as active with an empty block.
        assertEquals(listOf("Ana", "101", true, ""), listOf(ana.name, ana.apartment, ana.active, ana.block))
        // Saving values into the block and employeePin columns needs those columns to exist after
        // the upgrade.
        database.savePerson(ana.copy(block = "A", employeePin = "1"))
        assertEquals("A", database.residentsFor("A", "101").single().block)
        val delivery = database.deliveries().single()
        // The old delivery keeps its company and gets 0 for handedAt.
        assertEquals(listOf("CORREIOS", 0L), listOf(delivery.company, delivery.handedAt))
        database.markDeliveryNotified(delivery.id, "Portaria")
        assertEquals("Portaria", database.deliveries().single().notifiedBy)
        // After the upgrade, the admin PIN and the pickup_default setting hold their default
        // values.
        assertEquals(listOf("2468", "Portaria"), listOf(database.adminPin(), database.setting("pickup_default")))
        // Generating a block needs the units table on the upgraded file; this call is expected to
        // give flats 101 and 102.
        database.generateBlock("B", 1, 2, 1)
        assertEquals(listOf("101", "102"), database.units("B").map { it.apartment })
    }
}
