/*
 * Person entity built on Party, adding an age, a photo byte array, a status stored as its enum
 * name, and a many-to-one link to an Address.
 */
package example.pof;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

/** A concrete entity: basic fields, an enum field, inherited fields and a relationship. */
@Entity
public class Person extends Party
{
    private int age;

    private byte[] photo;

    /**
     * The column holds the constant's name, so reordering Status constants keeps stored rows
     * valid, but renaming one does not.
     */
    @Enumerated(EnumType.STRING)
    private Status status;

    @ManyToOne
    private Address address;

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public byte[] getPhoto() { return photo; }
    public void setPhoto(byte[] photo) { this.photo = photo; }
    public Status getStatus() { return status; }
    public void setStatus(Status status) { this.status = status; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
}
