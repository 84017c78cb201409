package apdu;

/**
 * Empty class with package-private access; nothing in the package refers to it.
 */
class Placeholder {
}
