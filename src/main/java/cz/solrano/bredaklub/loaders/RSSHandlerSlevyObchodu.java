/*
 * Declares a package-private class RSSHandlerSlevyObchodu with no members.
 */
package cz.solrano.bredaklub.loaders;

class RSSHandlerSlevyObchodu
{
}
