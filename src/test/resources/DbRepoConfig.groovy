// Test repos: an in-memory H2 database whose person table exists from the first connection on.
h2 {
    url = 'jdbc:h2:mem:repo;DB_CLOSE_DELAY=-1;INIT=create table if not exists person(name varchar(50), age int)'
    user = 'sa'
    password = ''
    driver = 'org.h2.Driver'
    views {
        adults = 'select name from person where age >= 18'
        minors = 'select name from person where age < 18'
    }
}
noviews {
    url = 'jdbc:h2:mem:noviews'
    user = 'sa'
    password = ''
    driver = 'org.h2.Driver'
}
