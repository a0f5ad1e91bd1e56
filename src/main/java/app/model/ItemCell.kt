package app.model

/**
 * The per-key value that FactoryLambda's item factory (type 1) creates for a map entry missing its
 * key. Nothing reads a member of it: the callers only create it.
 */
class ItemCell
