/*
 * Maps the courier names offered by the delivery form to logo drawables and draws a delivery's
 * logo, centred and padded. A company with no logo entry is drawn as a generic package icon
 * instead.
 */
package br.com.calvonex

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/** The couriers that have a logo; "OUTROS" is any other, named in otherCompany. */
internal val CompanyLogos = mapOf(
    "AMAZON" to R.drawable.logo_amazon,
    "CASAS BAHIA" to R.drawable.logo_casas_bahia,
    "CORREIOS" to R.drawable.logo_correios,
    "IFOOD" to R.drawable.logo_ifood,
    "MERCADO LIVRE" to R.drawable.logo_mercado_livre,
    "PONTO FRIO" to R.drawable.logo_ponto_frio,
    "SHEIN" to R.drawable.logo_shein,
    "SHOPEE" to R.drawable.logo_shopee,
    "VISTAS" to R.drawable.logo_vistas,
    "WINE" to R.drawable.logo_wine,
)

@Composable
internal fun DeliveryIconContent(delivery: Delivery) {
    Box(Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.Center) {
        // The lookup uses the exact key. "OUTROS", or a name spelled another way such as "Amazon",
        // gets the generic icon, and the company string becomes the logo's content description.
        val logo = CompanyLogos[delivery.company]
        if (logo != null) Image(painterResource(logo), delivery.company)
        else Icon(Icons.Default.Inventory2, "Encomenda", tint = Navy)
    }
}
