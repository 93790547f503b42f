/*
 * File-private holder for name, cpf and birth strings, each empty by default.
 */
package br.com.calvonex

private data class OcrData(val name: String = "", val cpf: String = "", val birth: String = "")
