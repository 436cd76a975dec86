package syrerix.views;

/**
 * Table of the machines of a composition.
 */
public class LTSACompositionTable {
}
