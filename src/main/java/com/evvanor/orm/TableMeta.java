/*
 * Holds a table's annotation with its prebuilt id-matching where clause, e.g. "_id = ?".
 */
package com.evvanor.orm;

class TableMeta {

    public final Table table;
    public final String idWhereClause;
    
    TableMeta(Table table) {
        this.table = table;
        this.idWhereClause = table.idColumn() + " = ?";
    }
    
}
