create schema comp;
create schema data;

create table comp.database_users (
    id bigserial primary key,
    name varchar(63) not null,
    fl_active boolean not null default true,
    id_domain_value_group bigint not null,
    password bytea
);

create table comp.repository (
    file oid
);

create table comp.loader_actualization (
    id bigint
);
