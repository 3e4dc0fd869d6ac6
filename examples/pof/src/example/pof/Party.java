package example.pof;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;

/** Abstract: PofGenerator writes no serializer for it. Its fields are inherited by Person. */
@Entity
@Inheritance
public abstract class Party
{
    @Id
    private long id;

    private String name;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
