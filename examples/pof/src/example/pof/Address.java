/*
 * JPA entity for an address: a long primary key and a city name, each read and written through a
 * getter and setter.
 */
package example.pof;

import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
public class Address
{
    @Id
    private long id;

    private String city;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
}
