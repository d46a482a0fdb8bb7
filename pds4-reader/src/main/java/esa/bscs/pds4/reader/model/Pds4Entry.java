package esa.bscs.pds4.reader.model;

import esa.bscs.pds4.reader.function.ToLocalDateTime;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Entry of a PDS4 label.
 *
 */
public abstract class Pds4Entry extends Pds4Block {

    private String uri;

    private String name;

    private Pds4Block parent;


    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent(Pds4Block parent) {
        this.parent = parent;
    }

    @Override
    public Pds4Block getParent() {
        return parent;
    }

    /**
     * Returns the values of the attributes with a certain URI and name in the children of the current entry.
     * @param uri The URI of the attribute to be searched for.
     * @param name The name of the attribute to be searched for.
     * @param type The Java type of the value to be returned.
     * @return A list with the values of the attributes, converted to the desired type.
     */
    public <T> List<T> searchValues(String uri, String name, Class<T> type) {
        return convertToType(searchValues(uri, name, this, true), type);
    }

    /**
     * Returns the value of the attribute with a certain URI and name in the children of the current entry.
     * @param uri URI of the attribute to be searched for.
     * @param name Name of the attribute to be searched for.
     * @param type Java type of the value to be returned.
     * @return the value of the attribute, converted to the desired type, or {@code null} if not found.
     * @throws IllegalArgumentException if the attribute is found more than once.
     */
    public <T> T searchValue(String uri, String name, Class<T> type) {
        return returnValue(searchValues(uri, name, type));
    }

    /**
     * Returns the entries with certain URI and name, in children of this entry.
     * @param uri URI of the entries be searched for.
     * @param name Name of the attribute to be searched for.
     * @return list with the instances of the searched for entries.
     */
    public List<Pds4Entry> searchEntries(String uri, String name) {
        return searchEntries(uri, name, this);
    }

    /**
     * Returns the entries of a certain type, in children of this entry.
     * @param type type of the entries to be returned.
     * @return list with the instances of the searched for entries.
     */
    public <T extends Pds4Entry> List<T> searchEntries(Class<T> type) {
        return searchEntries(type, this);
    }

    /**
     * Returns the entry with certain URI and name, in children of this entry.
     * @param uri URI of the entry be searched for.
     * @param name Name of the entry to be searched for.
     * @return the instance of the searched for entry, or {@code null} if not found.
     * @throws IllegalArgumentException if the entry is found more than once.
     */
    public Pds4Entry searchEntry(String uri, String name) {
        return returnValue(searchEntries(uri, name));
    }

    /**
     * Returns the entry of a certain type, in children of this entry.
     * @param type type of the entry to be returned.
     * @return object of the searched for entry, or {@code null} if not found.
     * @throws IllegalArgumentException if the entry is found more than once.
     */
    public <T extends Pds4Entry> T searchEntry(Class<T> type) {
        return returnValue(searchEntries(type));
    }

    /* internal methods */

    /**
     * Converts the values to the specified Java type.
     * @param values values to be converted.
     * @param type type to convert the values to.
     * @return list with the converted values.
     * @throws IllegalArgumentException if the type is not supported, i.e, if no converted is available.
     */
    @SuppressWarnings("unchecked")
    protected <T> List<T> convertToType(List<String> values, Class<T> type) {
        if (Double.class.equals(type)) {
            return (List<T>) values.stream().map(Double::valueOf).collect(Collectors.toList());
        } else if (Integer.class.equals(type)) {
            return (List<T>) values.stream().map(Integer::valueOf).collect(Collectors.toList());
        } else if (LocalDateTime.class.equals(type)) {
            return (List<T>) values.stream().map(new ToLocalDateTime()).collect(Collectors.toList());
        } else if (Long.class.equals(type)) {
            return (List<T>) values.stream().map(Long::valueOf).collect(Collectors.toList());
        } else if (String.class.equals(type)) {
            return (List<T>) values;
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected <T> T returnValue(List<T> values) {
        if (values.isEmpty()) {
            return null;
        } else if (values.size() == 1) {
            return values.get(0);
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected List<String> searchValues(String uri, String name, Pds4Entry current, boolean deepSearch) {
        List<String> results = new ArrayList<>();
        if (Pds4Attribute.class.isAssignableFrom(current.getClass())
                && current.getUri().equals(uri)
                && current.getName().equals(name)) {
            Pds4Attribute attribute = (Pds4Attribute) current;
            results.add(attribute.getValue());
        } else if (Pds4Class.class.isAssignableFrom(current.getClass())) {
            Pds4Class pds4Class = (Pds4Class) current;
            List<? extends Pds4Entry> children = deepSearch ? pds4Class.getChildren()
                                                            : pds4Class.searchChildren(Pds4Attribute.class);
            for (Pds4Entry child : children) {
                results.addAll(searchValues(uri, name, child, deepSearch));
            }
        }
        return results;
    }

    private List<Pds4Entry> searchEntries(String uri, String name, Pds4Entry current) {
        List<Pds4Entry> results = new ArrayList<>();
        if (current != this && current.uri.equals(uri) && current.name.equals(name)) {
            results.add(current);
        }
        if (Pds4Class.class.isAssignableFrom(current.getClass())) {
            Pds4Class currentClass = (Pds4Class) current;
            for (Pds4Entry entry : currentClass.getChildren()) {
                results.addAll(searchEntries(uri, name, entry));
            }
        }
        return results;
    }

    private <T extends Pds4Entry> List<T> searchEntries(Class<T> type, Pds4Entry current) {
        List<T> results = new ArrayList<>();
        if (current != this && type.isAssignableFrom(current.getClass())) {
            results.add((T) current);
        }
        if (Pds4Class.class.isAssignableFrom(current.getClass())) {
            Pds4Class currentClass = (Pds4Class) current;
            for (Pds4Entry child : currentClass.getChildren()) {
                results.addAll(searchEntries(type, child));
            }
        }
        return results;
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
