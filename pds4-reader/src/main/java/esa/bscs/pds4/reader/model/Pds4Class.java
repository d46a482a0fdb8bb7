package esa.bscs.pds4.reader.model;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Representation of a class in a PDS4 label.
 *
 */
public class Pds4Class extends Pds4Entry {

    private final List<Pds4Entry> children = new ArrayList<>();

    public List<Pds4Entry> getChildren() {
        return children;
    }

    /**
     * Returns the instance of the child class having a certain URI and name.
     * @param uri URI of the child element to be searched.
     * @param name Name of the child element to be searched.
     * @return Instance of the child class having the certain attribute URI and name, or {@code null} if none.
     * @throws IllegalArgumentException if there is more than one instance.
     */
    public <T extends Pds4Entry> T searchChild(String uri, String name) {
        return super.returnValue(searchChildren(uri, name));
    }

    /**
     * Returns the instances of the child class having a certain URI and name.
     * @param uri URI of the children elements to be searched.
     * @param name Name of the children elements to be searched.
     * @return List of {@link Pds4Entry} instances having the certain attribute URI and name.
     */
    public <T extends Pds4Entry> List<T> searchChildren(String uri, String name) {
        return (List<T>) children.stream()
                .filter(value -> value.getUri().equals(uri) && value.getName().equals(name))
                .collect(Collectors.toList());
    }

    /**
     * Returns the children of a certain type.
     * @param type type of the children to be returned.
     * @return children of the desired type.
     */
    public <T extends Pds4Entry> List<T> searchChildren(Class<T> type) {
        return (List<T>) children.stream()
                .filter(value -> type.isAssignableFrom(value.getClass()))
                .collect(Collectors.toList());
    }

    /**
     * Returns the values of the attributes having a certain URI and name, in children of this entry.
     * @param uri URI of the attribute to be searched.
     * @param name Name of the attribute to be searched.
     * @param type Java type of the value to be returned.
     * @return List with the instances of that attribute, converted to the specified type.
     */
    public <T> List<T> searchChildrenValues(String uri, String name, Class<T> type) {
        return super.convertToType(super.searchValues(uri, name, this, false), type);
    }

    /**
     * Returns the value of the child attribute having certain URI and name, in children of this entry.
     * @param uri URI of the attribute to be searched.
     * @param name Name of the attribute to be searched.
     * @param type Java type of the value to be returned.
     * @return the instance of that attribute, converted to the specified type.
     * @throws IllegalArgumentException if there is more than one instance of the desired attribute.
     */
    public <T> T searchChildrenValue(String uri, String name, Class<T> type) {
        return super.returnValue(super.convertToType(super.searchValues(uri, name, this, false), type));
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
