package esa.bscs.pds4.reader.model;

/**
 * Building block of the Java model of a PDS4 label: the label itself or one of its entries.
 *
 */
public abstract class Pds4Block {

    /**
     * Returns the block that contains this one; {@code null} for the label, the top of the tree.
     * @return the enclosing block.
     */
    public abstract Pds4Block getParent();

}
