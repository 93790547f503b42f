/*
 * CalvoNexApp holds the session: with none, LoginScreen runs login on the typed PIN and passes any
 * Session up, and HomeScreen's logout sets it back to none. login checks, in order, the master
 * PIN, active admin profiles and active employees. HomeScreen builds the tab names, adding
 * admin-only ones, and shows the section whose name matches the selected tab.
 */
package br.com.calvonex

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CalvoNexApp(database: CondoDatabase) {
    // Kept with remember only, so it is not saved across activity recreation.
    var session by remember { mutableStateOf<Session?>(null) }
    MaterialTheme {
        Surface(Modifier.fillMaxSize()) {
            val current = session
            if (current == null) LoginScreen(database) { session = it }
            else HomeScreen(database, current) { session = null }
        }
    }
}

/**
 * The master PIN opens an administrator session, an active admin profile's pin a session of that
 * profile, and an active employee's pin the desk session of that employee.
 */
internal fun login(database: CondoDatabase, pin: String): Session? {
    // An empty entry returns null before any pin is compared.
    if (pin.isEmpty()) return null
    // Checked first, so a profile or employee with the same pin still gets the master session.
    if (pin == database.adminPin()) return Session("Administrador")
    // When two active profiles share a pin, the first one returned wins. The session's role is the
    // profile's role text.
    database.admins(true).firstOrNull { it.pin == pin }?.let { return Session(it.role, admin = it) }
    // Employees are checked last. Their sessions are labelled "Portaria" and carry the employee.
    database.people("Funcionário", onlyActive = true).firstOrNull { it.employeePin == pin }?.let { return Session("Portaria", employee = it) }
    return null
}

@Composable
private fun LoginScreen(database: CondoDatabase, onLogin: (Session) -> Unit) {
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painterResource(R.drawable.calvonex_logo), "CalvoNex", Modifier.size(96.dp))
        Text("CalvoNex", fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, color = Navy)
        Text("Portaria", color = Color.Gray)
        OutlinedTextField(
            value = pin,
            onValueChange = { pin = it.filter(Char::isDigit); error = false },
            label = { Text("PIN") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = Modifier.padding(top = 24.dp),
        )
        if (error) Text("PIN inválido", color = Red, fontWeight = FontWeight.Bold)
        // A null result from login shows "PIN inválido" until the next edit.
        Button(onClick = { login(database, pin)?.let(onLogin) ?: run { error = true } }, Modifier.padding(top = 12.dp)) { Text("Entrar") }
    }
}

@Composable
private fun HomeScreen(database: CondoDatabase, session: Session, onLogout: () -> Unit) {
    // True for the master session, whose role is "Administrador", and for any admin profile
    // session, whatever its role. Employee sessions get only the first five tabs.
    val admin = session.admin != null || session.role == "Administrador"
    val sections = listOf("Encomendas", "Histórico", "Cadastros", "Acessos", "Ponto") +
        if (admin) listOf("Condomínio", "Blocos", "Vagas", "Administradores", "Fotos pendentes") else emptyList()
    // An index into sections. HomeScreen leaves the composition on logout, so each new login
    // starts at tab 0.
    var tab by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().background(Navy).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Read once while HomeScreen stays composed. A name changed in CondoSection shows
                // after the next login.
                Text(remember { database.setting("condo_name", "CalvoNex") }, color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 18.sp)
                Text(session.displayName, color = Color.White, fontSize = 12.sp)
            }
            TextButton(onClick = onLogout) { Text("Sair", color = Color.White) }
        }
        ScrollableTabRow(selectedTabIndex = tab, edgePadding = 0.dp) {
            sections.forEachIndexed { i, name -> Tab(selected = tab == i, onClick = { tab = i }, text = { Text(name) }) }
        }
        // Dispatches on the tab text, so each branch must match its list entry exactly. A name
        // with no branch shows nothing.
        when (sections[tab]) {
            "Encomendas" -> DeliveriesSection(database, session)
            "Histórico" -> HistorySection(database)
            "Cadastros" -> PeopleSection(database, admin)
            "Acessos" -> AccessSection(database, session)
            "Ponto" -> TimePunchSection(database, session)
            "Condomínio" -> CondoSection(database)
            "Blocos" -> BlocksSection(database)
            "Vagas" -> ParkingSection(database)
            "Administradores" -> AdminsSection(database)
            "Fotos pendentes" -> PendingPhotosSection(database)
        }
    }
}
