package es.sellenex.dashboard.wizard;

/**
 * Base of the values that a wizard's pages gather and its finish() sends.
 */
public abstract class WizardData {
}
